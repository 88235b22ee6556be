#!/bin/bash
# Stand-in for the app's back-end servers: compiles and runs it in the foreground (Ctrl-C stops it).
# Usage: stubs/server/run.sh [dataDir]   (default target/standin-data)
cd "$(dirname "$0")/../.." || exit 1
mkdir -p target/standin-classes
javac -encoding UTF-8 -nowarn -d target/standin-classes stubs/server/*.java || exit 1
exec java -Djava.awt.headless=true -cp target/standin-classes standin.StandIn "${1:-target/standin-data}" stubs/standin-seed.txt
