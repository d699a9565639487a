#!/usr/bin/env bash
# Local backend for the app: Parse Server 9.10.0 on a private PostgreSQL 15 + PostGIS cluster,
# both on 127.0.0.1 only. It stands in for the app's hosted Parse backend.
# Run as root. Idempotent: re-running starts only what is not running yet. Stop with stop.sh.
set -euo pipefail

BASE="$(cd "$(dirname "$0")" && pwd)"
PGBIN=/usr/lib/postgresql/15/bin
PGROOT="${PGROOT:-/tmp/welbezo-parse-pg}"   # under /tmp: the clone's parents may be closed to postgres
PGDATA="$PGROOT/data" PGSOCK="$PGROOT/sock" PGPORT="${PGPORT:-54329}"
DB=parse DB_USER=parse DB_PASS=parsepass
APP_ID=welbezoAppId CLIENT_KEY=welbezoClientKey MASTER_KEY="${MASTER_KEY:-welbezoMasterKey}"
URL="http://127.0.0.1:1337/parse"
PIDFILE="$BASE/parse-server.pid" LOGS="$BASE/logs"

log() { echo "[parse-backend] $*"; }
asdb() { runuser -u postgres -- "$@"; }
sql() { PGOPTIONS='-c client_min_messages=warning' psql -X -q -v ON_ERROR_STOP=1 -h "$PGSOCK" -p "$PGPORT" -U postgres "$@"; }

# 1. OS packages, if missing
if [ ! -x "$PGBIN/postgres" ] || [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
  log "installing postgresql-15 + postgis"
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends postgresql-15 postgresql-15-postgis-3
fi

# 2. npm packages, if missing (router pinned to 2.2.0: 2.3.0 breaks cloud-code queries/saves)
if [ ! -f "$BASE/node_modules/parse-server/package.json" ]; then
  log "npm install"
  if [ -f "$BASE/package-lock.json" ]; then (cd "$BASE" && npm ci --no-audit --no-fund)
  else (cd "$BASE" && npm install --no-audit --no-fund); fi
fi

# 3. private PostgreSQL cluster (initdb once), run as postgres
mkdir -p "$PGROOT" "$LOGS"
chown postgres:postgres "$PGROOT"; chmod 700 "$PGROOT"
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  log "initdb $PGDATA"
  asdb mkdir -p "$PGDATA" "$PGSOCK"
  asdb "$PGBIN/initdb" -D "$PGDATA" -U postgres -E UTF8 --no-locale --auth-local=trust --auth-host=scram-sha-256 >/dev/null
  printf "listen_addresses = '127.0.0.1'\nport = %s\nunix_socket_directories = '%s'\n" "$PGPORT" "$PGSOCK" >> "$PGDATA/postgresql.conf"
fi
if ! asdb "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  log "starting postgres on 127.0.0.1:$PGPORT"
  asdb "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGROOT/postgres.log" -w -t 60 start >/dev/null
fi

# 4. role, database, postgis
[ -n "$(sql -d postgres -tAc "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" ] ||
  sql -d postgres -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASS'"
[ -n "$(sql -d postgres -tAc "SELECT 1 FROM pg_database WHERE datname='$DB'")" ] ||
  sql -d postgres -c "CREATE DATABASE $DB OWNER $DB_USER"
sql -d "$DB" -c "CREATE EXTENSION IF NOT EXISTS postgis"

# 5. parse-server config (app id and client key match the app's string resources)
cat > "$BASE/config.json" <<JSON
{
  "appId": "$APP_ID", "clientKey": "$CLIENT_KEY", "masterKey": "$MASTER_KEY",
  "serverURL": "$URL", "publicServerURL": "$URL", "host": "127.0.0.1", "port": 1337, "mountPath": "/parse",
  "databaseURI": "postgres://$DB_USER:$DB_PASS@127.0.0.1:$PGPORT/$DB",
  "cloud": "$BASE/cloud/main.js",
  "filesAdapter": { "module": "@parse/fs-files-adapter", "options": { "filesSubDirectory": "parse" } },
  "allowClientClassCreation": true, "enforcePrivateUsers": false,
  "fileUpload": { "enableForPublic": true, "enableForAnonymousUser": true, "enableForAuthenticatedUser": true },
  "logsFolder": "$LOGS/parse", "mountGraphQL": false
}
JSON

# 6. parse-server in the background (cwd $BASE: files go to ./files/parse/)
if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
  log "parse-server already running (pid $(cat "$PIDFILE"))"
else
  log "starting parse-server on $URL"
  cd "$BASE"
  nohup node node_modules/parse-server/bin/parse-server config.json > "$LOGS/parse-server.out" 2>&1 < /dev/null &
  echo $! > "$PIDFILE"
fi

# 7. wait for /health
for i in $(seq 1 120); do
  if curl -fsS "$URL/health" >/dev/null 2>&1; then log "ready: $URL (pid $(cat "$PIDFILE"))"; exit 0; fi
  if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "parse-server exited; see $LOGS/parse-server.out" >&2; tail -30 "$LOGS/parse-server.out" >&2; exit 1
  fi
  sleep 0.5
done
echo "timeout waiting for $URL/health" >&2; exit 1
