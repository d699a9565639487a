/*
 * Wraps one private SharedPreferences file and gives typed getter and setter pairs, each bound to
 * a fixed string key. The constructor opens the file and creates a single Editor that every setter
 * reuses. Each setter puts one value and calls commit, which writes synchronously, so the value is
 * stored before the setter returns. Getters read straight from the preferences object and fall
 * back to a default when a key was never written. A pair works only while its setter and getter
 * spell the key identically.
 */
package com.welbezo.apps;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHandler {

    // Shared Preferences
    SharedPreferences preferences;

    /**
     * Shared by all setters; commit flushes every pending put on this editor, not only the one
     * just made.
     */
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "LSC";

    /**
     * If opening the preferences throws, the exception is only printed and both fields stay null,
     * so any later getter or setter call throws NullPointerException.
     */
    public PrefHandler(Context context) {
        try {
            this._context = context;
            preferences = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            editor = preferences.edit();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDataUriSize(int size) {
        editor.putInt("size", size);
        editor.commit();
    }

    public int getDataUriSize() {
        // Returns 0 when no size has been stored.
        return preferences.getInt("size", 0);
    }

    public void setMainPrice(String mPrice) {
        editor.putString("mainPrice", mPrice);
        editor.commit();
    }

    public String getMainPrice() {
        // Null until setMainPrice has run, so callers must check before using the string.
        return preferences.getString("mainPrice", null);
    }

    public void setShippingPrice(String sPrice) {
        editor.putString("shippingprice", sPrice);
        editor.commit();
    }

    public String getShippingPrice() {
        return preferences.getString("shippingprice", null);
    }

    public boolean getIsOnBoarding() {
        // Defaults to false, so a fresh install reads as not yet on boarding.
        return preferences.getBoolean("OnBoarding", false);
    }

    public void setIsOnBoarding(boolean chkFirstTime) {
        editor.putBoolean("OnBoarding", chkFirstTime);
        editor.commit();
    }

    public String getFinalBookingID() {
        return preferences.getString("finalbookingid", null);
    }

    public void setFinalBookingID(String finalbookingid) {
        editor.putString("finalbookingid", finalbookingid);
        editor.commit();
    }

    public boolean getDropCarStatus() {
        return preferences.getBoolean("DROPCAR", false);
    }

    public void setDropCarStatus(boolean chkFirstTime) {
        editor.putBoolean("DROPCAR", chkFirstTime);
        editor.commit();
    }

    public boolean getIsLogin() {
        // The login flag lives under the key "IsFirstTime"; getIsLogin and setIsLogin must keep
        // using the same literal.
        return preferences.getBoolean("IsFirstTime", false);
    }

    public void setIsLogin(boolean chkFirstTime) {
        editor.putBoolean("IsFirstTime", chkFirstTime);
        editor.commit();
    }

    public boolean getLoginAtLocation() {
        return preferences.getBoolean("LoginAtLocation", false);
    }

    public void setLoginAtLocation(boolean chkFirstTime) {
        editor.putBoolean("LoginAtLocation", chkFirstTime);
        editor.commit();
    }

    /************************INSERT or GET TIME FOR LOGIN AT LOCATION*************************/
    public void setLoginAtLocationTime(String time) {
        // Stored under "LoaginAtTime"; the getter below reads the same literal, and changing only
        // one of them hides the stored time.
        editor.putString("LoaginAtTime", time);
        editor.commit();
    }

    public String getLoginAtLocationTime() {
        return preferences.getString("LoaginAtTime", null);
    }

    /************************INSERT or GET LOCATION NAME FOR LOGIN AT LOCATION************************/
    public void setLoginAtLocationName(String LocationName) {
        editor.putString("LocationName", LocationName);
        editor.commit();
    }

    public String getLoginAtLocationName() {
        return preferences.getString("LocationName", null);
    }

    public boolean getSelectedLanguage() {
        // A boolean flag kept apart from the "Language" string, so the two are read and written
        // independently.
        return preferences.getBoolean("SelectedLanguage", false);
    }

    public void setSelectedLanguage(boolean chkFirstTime) {
        editor.putBoolean("SelectedLanguage", chkFirstTime);
        editor.commit();
    }

    /************************INSERT or GET ROLE*************************/
    public void setRole(String defaultRole) {
        editor.putString("Role", defaultRole);
        editor.commit();
    }

    public String getRole() {
        return preferences.getString("Role", null);
    }

    /************************INSERT or GET LANGUAGE*************************/
    public void setLanguage(String setLanguage) {
        editor.putString("Language", setLanguage);
        editor.commit();
    }

    public String getLanguage() {
        return preferences.getString("Language", null);
    }

    /************************INSERT or GET USER ID*************************/
    public void setUserId(String user_id) {
        editor.putString("UserId", user_id);
        editor.commit();
    }

    public String getUserId() {
        return preferences.getString("UserId", null);
    }

    /************************INSERT or GET Profile Image ************************/

    public void setProfileImg(String profileImg) {
        // The matching getter, getProfileImg, sits below the location ID pair and reads the same
        // "profile" key.
        editor.putString("profile", profileImg);
        editor.commit();
    }

    /*************insert or get location id**************/
    public void setLocationId(String locationId) {
        editor.putString("LocationID", locationId);
        editor.commit();
    }

    public String getLocationId() {
        return preferences.getString("LocationID", null);
    }

    public String getProfileImg() {
        return preferences.getString("profile", null);
    }


    /************************INSERT or GET User Name ************************/

    public void setUserName(String username) {
        editor.putString("username", username);
        editor.commit();
    }

    public String getUserName() {
        return preferences.getString("username", null);
    }

    /************************INSERT or GET User Email ************************/

    public void setUserEmail(String userEmail) {
        editor.putString("useremail", userEmail);
        editor.commit();
    }


    public String getUserEmail() {
        return preferences.getString("useremail", null);
    }


    public void setCartItem(String cartItem) {
        editor.putString("cartitem", cartItem);
        editor.commit();
    }


    public String getCartItem() {
        // Unlike the other string getters, this defaults to "0" instead of null, so an empty store
        // yields a numeric-looking string.
        return preferences.getString("cartitem", "0");
    }

    /** CHECK whether Facebook user is login or not */
    public boolean getFBIsLogin() {
        // Kept under its own key, so it is independent of the "IsFirstTime" login flag and both
        // can be true at once.
        return preferences.getBoolean("ISFBLOGIN", false);
    }

    /** SET Facebook whether use is login or not */
    public void setFBIsLogin(boolean chkFirstTime) {
        editor.putBoolean("ISFBLOGIN", chkFirstTime);
        editor.commit();
    }


    public void setPromocode(String promocode) {
        editor.putString("promocode", promocode);
        editor.commit();
    }


    public String getPromocode() {
        return preferences.getString("promocode", null);
    }
}
