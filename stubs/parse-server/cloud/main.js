/* Cloud code of the local Parse Server: it stands in for the hosted backend's cloud code.
 * pushAndroid is a stand-in: there is no push network here, so it only finds the receiver's
 * installations and logs the message it would send, returning how many it found.
 */

// Home.onStart: attach the device token to the installation just saved (clients can't query _Installation)
Parse.Cloud.define('setDeviceToken', async (req) => {
  const inst = await new Parse.Query('_Installation').get(req.params.installationId, { useMasterKey: true });
  inst.set('deviceToken', req.params.deviceToken);
  inst.set('pushType', 'gcm');
  await inst.save(null, { useMasterKey: true });
  return true;
});

// UserProfile "Report User": mark another user's row as reported
Parse.Cloud.define('reportUser', async (req) => {
  const user = await new Parse.Query(Parse.User).get(req.params.userId, { useMasterKey: true });
  user.set('isReported', true);
  user.set('reportMessage', req.params.reportMessage);
  await user.save(null, { useMasterKey: true });
  return true;
});

// Configurations.sendPushNotification: receiverId = receiver's objectId, message = its text
Parse.Cloud.define('pushAndroid', async (req) => {
  const insts = await new Parse.Query('_Installation').equalTo('userID', req.params.receiverId).find({ useMasterKey: true });
  const msg = `PUSH (not sent, no push network) to user ${req.params.receiverId} on ${insts.length} installation(s): ${req.params.message}`;
  console.log(msg);
  req.log.info(msg);
  return insts.length;
});

/* Postgres differs from the hosted (MongoDB) backend on Home's location queries:
 *  - whereWithinKilometers ($nearSphere + $maxDistance in radians) makes Postgres ignore an explicit
 *    order: with an order, rewrite it to $geoWithin/$centerSphere so the sort holds;
 *  - an order on the GeoPoint ("Closest") errors on Postgres: drop it from the order; with $nearSphere
 *    the rows already come nearest first.
 */
Parse.Cloud.beforeFind('Ads', (req) => {
  const q = req.query, where = q._where || {}, geo = 'location';
  let order = q._order || [];
  const geoOrder = order.some((k) => k.replace(/^-/, '') === geo);
  order = order.filter((k) => k.replace(/^-/, '') !== geo);
  const c = where[geo];
  if (c && c.$nearSphere && order.length) {
    where[geo] = { $geoWithin: { $centerSphere: [c.$nearSphere, c.$maxDistance] } };
  }
  if (geoOrder) q._order = order;
});
