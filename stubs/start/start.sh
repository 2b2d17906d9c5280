#!/usr/bin/env bash
# Starts the app on this machine (Robolectric host + backend stand-in): see stubstart/StartApp.java.
# Usage: bash stubs/start/start.sh [activity class, e.g. mt.sdkdemo.MainActivity]
cd "$(dirname "$0")/../.." || exit 2
mkdir -p target
rm -f target/start.txt
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false ${1:+-Dstart.activity=$1} >target/start.log 2>&1
rc=$?
cat target/start.txt 2>/dev/null || tail -40 target/start.log
exit $rc
