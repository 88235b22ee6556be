#!/bin/bash
# Stand-in for the app's back-end servers: stops the instance started by stubs/server/start.sh
# (the process whose id is in target/standin.pid).
cd "$(dirname "$0")/../.." || exit 1
[ -f target/standin.pid ] || { echo "stand-in not running (no target/standin.pid)"; exit 0; }
PID=$(cat target/standin.pid)
if kill -0 "$PID" 2>/dev/null; then
	kill "$PID"
	for i in $(seq 1 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
	kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
	echo "stand-in stopped (pid $PID)"
fi
rm -f target/standin.pid
