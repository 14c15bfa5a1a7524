#!/usr/bin/env bash
# Starts and stops the real Elasticsearch server (OSS 7.17.15, fetched from Maven Central) that the
# module and the host stand-ins talk to. Usage: stubs/elasticsearch.sh start|stop
# Settings: ES_PORT (default 9200), ES_DIR (install folder), ES_USER (the plain user it runs as).
set -euo pipefail
ES_VERSION=7.17.15
ES_PORT=${ES_PORT:-9200}
ES_DIR=${ES_DIR:-/var/tmp/smartdq-elasticsearch}
ES_USER=${ES_USER:-smartdq-es}
ES_HOME=$ES_DIR/elasticsearch-$ES_VERSION
URL=http://127.0.0.1:$ES_PORT

up() { curl -sf "$URL" >/dev/null 2>&1; }

case "${1:-}" in
start)
	if up; then echo "Elasticsearch is up at $URL"; exit 0; fi
	if [ ! -x "$ES_HOME/bin/elasticsearch" ]; then
		mkdir -p "$ES_DIR"
		(cd "$ES_DIR" && mvn -q dependency:copy -Dartifact=org.elasticsearch.distribution.integ-test-zip:elasticsearch:$ES_VERSION:zip \
			-DoutputDirectory="$ES_DIR")
		unzip -q -o "$ES_DIR/elasticsearch-$ES_VERSION.zip" -d "$ES_DIR"
	fi
	# Elasticsearch refuses to run as root, so it runs as a plain user. Disk watermarks are off, so a
	# nearly full disk of a test machine does not turn the indexes read-only.
	id -u "$ES_USER" >/dev/null 2>&1 || useradd -r -M -s /bin/bash "$ES_USER"
	chown -R "$ES_USER" "$ES_DIR"
	JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}
	su "$ES_USER" -s /bin/bash -c "ES_JAVA_HOME='$JDK' ES_JAVA_OPTS='-Xms512m -Xmx512m' \
		'$ES_HOME/bin/elasticsearch' -d -p '$ES_DIR/es.pid' -Ediscovery.type=single-node \
		-Enetwork.host=127.0.0.1 -Ehttp.port=$ES_PORT -Expack.security.enabled=false \
		-Ecluster.routing.allocation.disk.threshold_enabled=false \
		> '$ES_DIR/console.log' 2>&1 < /dev/null"
	for i in $(seq 1 120); do
		if up; then echo "Elasticsearch is up at $URL"; exit 0; fi
		sleep 1
	done
	echo "Elasticsearch did not start; see $ES_HOME/logs" >&2
	exit 1
	;;
stop)
	if [ -f "$ES_DIR/es.pid" ]; then kill "$(cat "$ES_DIR/es.pid")" 2>/dev/null || true; rm -f "$ES_DIR/es.pid"; fi
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
