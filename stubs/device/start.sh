#!/usr/bin/env bash
# Start: builds the app, starts the backend stand-in and runs the app from its launcher on the
# console stand-in of the device. Settings (environment):
#   LOCATION=24.4798,118.0894  the device's network fix ("" for no location provider)
#   CITY=厦门市                 the city the geocoder gives for that fix
#   PORT=8000                  the backend stand-in's port on 127.0.0.1 (the app's proxy)
set -euo pipefail
cd "$(dirname "$0")/../.."
LOCATION=${LOCATION-24.4798,118.0894}
CITY=${CITY-厦门市}
PORT=${PORT:-8000}
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
CP="target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/classpath.txt)"
java -cp "$CP" backend.Backend stubs/server/seed.json "$PORT" >target/backend.log 2>&1 &
BACKEND=$!
trap 'kill $BACKEND 2>/dev/null' EXIT
sleep 1
java --add-opens java.base/java.io=ALL-UNNAMED -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Drobolectric.usePreinstrumentedJars=false \
  -Ddevice.location="$LOCATION" -Ddevice.city="$CITY" -cp "$CP" device.Console
