# Starts a throwaway MariaDB on 127.0.0.1:$DB_PORT (user root, empty password, database test).
# Source it: `. .ci/mariadb.sh`; stop the server with `kill "$DB_PID"`.
DB_PORT=${DB_PORT:-33306}
PATH=$PATH:/usr/sbin
if ! command -v mariadbd >/dev/null; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null || return 1
fi
DB_DIR=$(mktemp -d)
mariadb-install-db --no-defaults --user=root --auth-root-authentication-method=normal --datadir="$DB_DIR/data" >"$DB_DIR/log" 2>&1 || return 1
mariadbd --no-defaults --user=root --datadir="$DB_DIR/data" --bind-address=127.0.0.1 --port="$DB_PORT" \
	--socket="$DB_DIR/sock" --pid-file="$DB_DIR/pid" >>"$DB_DIR/log" 2>&1 &
DB_PID=$!
for i in $(seq 60); do
	mariadb-admin --no-defaults -uroot -h127.0.0.1 -P"$DB_PORT" ping >/dev/null 2>&1 && break
	sleep 1
done
