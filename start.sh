#!/usr/bin/env bash
# The start: builds the app and runs it under Robolectric; commands come from standard input (README, "Start").
# Usage: bash start.sh --url http://127.0.0.1:PORT/bee/web | --server   [--deny all|READ_PHONE_STATE,...]
set -euo pipefail
cd "$(dirname "$0")"
offline=-o
[ -d "$HOME/.m2/repository/org/robolectric/android-all" ] || offline=
mkdir -p target
log=target/start-build.log
cp=target/start-classpath.txt
mvn -B -q $offline test-compile >$log 2>&1 || { cat $log >&2; exit 1; }
if [ ! -s $cp ] || [ pom.xml -nt $cp ]; then
	mvn -B -q $offline dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=$cp >$log 2>&1 || { cat $log >&2; exit 1; }
fi
exec java -cp "target/test-classes:target/classes:$(cat $cp)" -Drobolectric.usePreinstrumentedJars=false \
	-Drobolectric.graphicsMode=NATIVE renvolia.mobile.start.Start "$@"
