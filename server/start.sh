#!/usr/bin/env bash
# Installs what the app's build and backend need when it is missing, starts PostgreSQL (with
# PostGIS) and Parse Server on 127.0.0.1:1337, and creates the moderator account (objectId
# Bfd1HnZ00G). Safe to run again. Parse Server's log: server/parse-server.log.
set -euo pipefail
cd "$(dirname "$0")"
MODERATOR_NAME=moderator
MODERATOR_PASSWORD=moderator
URL=http://127.0.0.1:1337/parse

missing=()
for pkg in aapt android-framework-res postgresql postgresql-15-postgis-3; do
  dpkg -s "$pkg" >/dev/null 2>&1 || missing+=("$pkg")
done
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund

pg_lsclusters -h | grep -q '^15 *main .*online' || pg_ctlcluster 15 main start
sql() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtA $*"; }
sql "-c \"SELECT 1 FROM pg_roles WHERE rolname = 'anonimous'\"" | grep -q 1 \
  || sql "-c \"CREATE ROLE anonimous LOGIN PASSWORD 'anonimous'\""
sql "-c \"SELECT 1 FROM pg_database WHERE datname = 'anonimous'\"" | grep -q 1 \
  || sql "-c \"CREATE DATABASE anonimous OWNER anonimous\""
sql "-d anonimous -c \"SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis\""

if ! curl -s -o /dev/null "$URL/health"; then
  nohup node index.js > parse-server.log 2>&1 &
  for _ in $(seq 60); do curl -s -o /dev/null "$URL/health" && break; sleep 1; done
fi
curl -sf "$URL/health" > /dev/null || { cat parse-server.log; exit 1; }

# The server gives new users random ids: sign the moderator up, then give it its fixed id.
if ! sql "-d anonimous -c \"SELECT 1 FROM \\\"_User\\\" WHERE \\\"objectId\\\" = 'Bfd1HnZ00G'\"" 2>/dev/null | grep -q 1; then
  curl -sf -X POST -H 'X-Parse-Application-Id: anonimous' -H 'Content-Type: application/json' \
    -d "{\"username\":\"$MODERATOR_NAME\",\"password\":\"$MODERATOR_PASSWORD\",\"nickname\":\"Moderator\"}" \
    "$URL/users" > /dev/null || true  # already signed up by an earlier, unfinished run
  su postgres -c "psql -v ON_ERROR_STOP=1 -q -d anonimous -v name='$MODERATOR_NAME'" <<'SQL'
DELETE FROM "_Session" WHERE "user" = (SELECT "objectId" FROM "_User" WHERE username = :'name');
UPDATE "_User" SET "objectId" = 'Bfd1HnZ00G',
  "_rperm" = array_replace("_rperm", "objectId", 'Bfd1HnZ00G'),
  "_wperm" = array_replace("_wperm", "objectId", 'Bfd1HnZ00G')
WHERE username = :'name';
SQL
fi
echo "Parse Server is up at $URL"
