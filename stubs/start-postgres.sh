#!/usr/bin/env bash
# Starts the local PostgreSQL server that stands in for the host platform's database, on
# localhost:5432 with a data folder of its own, and creates the databases taxc (for the start)
# and taxc_test (for the tests) with the schema files. Does nothing more when they are there.
set -euo pipefail
cd "$(dirname "$0")/.."
PGBIN=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1 || true)
if [ -z "$PGBIN" ]; then
    apt-get update && apt-get install -y postgresql
    PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
fi
PGDATA_DIR=${PGDATA_DIR:-/var/tmp/tcnfep-pgdata}
export PGOPTIONS="-c client_min_messages=warning"
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

if ! "$PGBIN/pg_isready" -q -h localhost -p 5432; then
    if [ ! -s "$PGDATA_DIR/PG_VERSION" ]; then
        mkdir -p "$PGDATA_DIR"
        [ "$(id -u)" = 0 ] && chown postgres: "$PGDATA_DIR"
        as_postgres "$PGBIN/initdb" -D "$PGDATA_DIR" -U postgres --auth=trust -E UTF8 >/dev/null
    fi
    as_postgres "$PGBIN/pg_ctl" -D "$PGDATA_DIR" -l "$PGDATA_DIR/server.log" -o "-p 5432 -k /tmp -c listen_addresses=localhost" -w start >/dev/null
fi

for db in taxc taxc_test; do
    if [ -z "$(psql -h localhost -U postgres -tAc "select 1 from pg_database where datname = '$db'")" ]; then
        psql -h localhost -U postgres -qc "create database $db"
    fi
    cat src/main/resources/tcnfep_schema.sql stubs/schema.sql | psql -h localhost -U postgres -d "$db" -q -v ON_ERROR_STOP=1
done
