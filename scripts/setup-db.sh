#!/bin/bash
# Installs MariaDB from Debian's packages when missing, starts it on this machine, creates the
# database and user named in src/main/resources/config.properties and loads schema.sql, schema-functions.sql and seed.sql.
set -e
cd "$(dirname "$0")/.."
conf=src/main/resources/config.properties
prop() { grep "^$1=" "$conf" | cut -d= -f2-; }
DB=$(prop db.name); USER=$(prop db.user); PASS=$(prop db.password); PORT=$(prop db.port)
if ! command -v mariadbd >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mysqld_safe --port="$PORT" >/dev/null 2>&1 &)
	for i in $(seq 1 60); do mariadb-admin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot <<SQL
DROP DATABASE IF EXISTS \`$DB\`;
CREATE DATABASE \`$DB\` CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS '$USER'@'localhost' IDENTIFIED BY '$PASS';
CREATE USER IF NOT EXISTS '$USER'@'127.0.0.1' IDENTIFIED BY '$PASS';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$USER'@'127.0.0.1';
SET GLOBAL log_bin_trust_function_creators = 1;
SQL
for f in schema schema-functions seed; do
	[ -f src/main/resources/$f.sql ] && mariadb -uroot "$DB" < src/main/resources/$f.sql
done
echo "database $DB ready"
