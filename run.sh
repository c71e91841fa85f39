#!/usr/bin/env bash
# Builds the program and starts the stand-ins of the outside servers and the program together (see README).
set -euo pipefail
cd "$(dirname "$0")"
BUILD="${BUILD_DIR:-$PWD/target}"
mvn -B -q compile dependency:build-classpath -DbuildDir="$BUILD" -Dmdep.includeScope=runtime \
    -Dmdep.outputFile="$BUILD/classpath.txt"
JAVA=(java --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED
    ${JAVA_OPTS:-} -cp "$BUILD/classes:$(cat "$BUILD/classpath.txt")")
DATA="${BICS2_DATA:-data}"
"${JAVA[@]}" -Dbics2.data="$DATA/standins" nl.raldarel.bics2.standin.StandIns &
STANDINS=$!
trap "kill $STANDINS 2>/dev/null || true" EXIT
"${JAVA[@]}" -Dbics2.data="$DATA" -Dbics2.port="${BICS2_PORT:-8090}" nl.raldarel.bics2.applic.Bics2Main
