#!/usr/bin/env bash
# Starts the stand-in hosts (stubs/hosts: Kafka 9092, Elasticsearch 9200, Kafka Connect 8083) in
# the background, waits until they answer, runs the given command, then stops them.
# Usage: bash stubs/with-hosts.sh COMMAND [ARG ...]
set -u
cd "$(dirname "$0")/.."
log="${TMPDIR:-/tmp}/user-service-hosts.log"
mvn -q -B -f stubs/hosts/pom.xml compile dependency:resolve dependency:resolve-plugins || exit 1
MAVEN_OPTS="-Xmx512m" setsid mvn -q -B -o -f stubs/hosts/pom.xml exec:java > "$log" 2>&1 &
hosts=$!
trap 'kill -TERM -- -$hosts 2>/dev/null; wait $hosts 2>/dev/null' EXIT

for i in $(seq 600); do
  if ! kill -0 $hosts 2>/dev/null; then
    echo "hosts failed to start, see $log"; tail -n 30 "$log"; exit 1
  fi
  if curl -sf localhost:9200 > /dev/null && curl -sf localhost:8083/connectors > /dev/null; then
    break
  fi
  sleep 1
done
curl -sf localhost:8083/connectors > /dev/null || { echo "hosts did not answer, see $log"; exit 1; }
echo "hosts up (log: $log)"
"$@"
