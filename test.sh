#!/usr/bin/env bash
# Builds and runs all tests against a local MariaDB: installs it if missing, starts it, creates the
# databases and the user named in 002_member/src/main/resources/db.properties, loads the schema.
set -euo pipefail
cd "$(dirname "$0")"
settings=002_member/src/main/resources/db.properties
setting() { sed -n "s/^$1=//p" "$settings"; }

if ! command -v mariadbd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent 2>/dev/null; then
    service mariadb start >/dev/null
fi

user=$(setting common.username)
password=$(setting common.password)
sql="CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';"
for db in $(sed -n 's#^[a-z]*\.url=.*/##p' "$settings"); do
    sql+="CREATE DATABASE IF NOT EXISTS $db; GRANT ALL ON $db.* TO '$user'@'localhost';"
done
mariadb -e "$sql"
mariadb "$(setting common.url | sed 's#.*/##')" < 002_member/src/main/resources/meta.sql

mvn -B test
