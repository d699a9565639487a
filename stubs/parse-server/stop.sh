#!/usr/bin/env bash
# Stops only what start.sh started: parse-server by its pid file, the private cluster by pg_ctl.
set -uo pipefail
BASE="$(cd "$(dirname "$0")" && pwd)"
PGDATA="${PGROOT:-/tmp/welbezo-parse-pg}/data"
PIDFILE="$BASE/parse-server.pid"

if [ -f "$PIDFILE" ]; then
  pid="$(cat "$PIDFILE")"
  if kill -0 "$pid" 2>/dev/null; then
    kill -TERM "$pid"
    for i in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    kill -0 "$pid" 2>/dev/null && kill -KILL "$pid"
    echo "parse-server (pid $pid) stopped"
  fi
  rm -f "$PIDFILE"
fi
if [ -f "$PGDATA/postmaster.pid" ]; then
  runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -m fast -w stop
fi
# Full reset (all data and files): bash stop.sh && rm -rf /tmp/welbezo-parse-pg files logs
