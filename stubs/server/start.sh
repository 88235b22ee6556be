#!/bin/bash
# Stand-in for the app's back-end servers: compiles stubs/server/*.java into target/standin-classes,
# starts the stand-in in the background (log target/standin.log, pid target/standin.pid) and waits
# until 127.0.0.1:80 answers. Usage: stubs/server/start.sh [dataDir]   (default target/standin-data)
cd "$(dirname "$0")/../.." || exit 1
DATA=${1:-target/standin-data}
if [ -f target/standin.pid ] && kill -0 "$(cat target/standin.pid)" 2>/dev/null; then
	echo "stand-in already running (pid $(cat target/standin.pid))"
	exit 0
fi
mkdir -p target/standin-classes
javac -encoding UTF-8 -nowarn -d target/standin-classes stubs/server/*.java || exit 1
nohup java -Djava.awt.headless=true -cp target/standin-classes standin.StandIn "$DATA" stubs/standin-seed.txt \
	> target/standin.log 2>&1 < /dev/null &
echo $! > target/standin.pid
for i in $(seq 1 150); do
	if ! kill -0 "$(cat target/standin.pid)" 2>/dev/null; then
		echo "stand-in failed to start:"; cat target/standin.log; rm -f target/standin.pid; exit 1
	fi
	if grep -q 'listening on' target/standin.log && (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
		echo "stand-in running (pid $(cat target/standin.pid)), data $DATA, log target/standin.log"
		exit 0
	fi
	sleep 0.2
done
echo "stand-in did not answer on port 80 within 30 s"; exit 1
