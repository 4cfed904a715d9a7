#!/usr/bin/env bash
# Starts wmmg.MobileMapGuide in MicroEmulator 2.0.4, headless (default) or in a window under Xvfb.
#   ./start.sh [--window] [--home DIR] [--lang DE_A1|EN_A1] [--ip 127.0.0.N]
# Commands on standard input drive it (see stubs/standin/Launcher.java): key, shot, sms, wait, quit.
# --ip gives the loopback address the server names point at (one per concurrent run).
# DIR (default run/home) holds the record stores, the memory card and the logs; it is kept, so a
# restart finds what the last run saved. The server names are pointed at this machine by a hosts file.
set -euo pipefail
cd "$(dirname "$0")"
HOME_DIR=run/home; WINDOW=""; LANGUAGE=DE_A1; IP=127.0.0.1
while [ $# -gt 0 ]; do
  case "$1" in
    --window) WINDOW=--window ;;
    --home) HOME_DIR=$2; shift ;;
    --lang) LANGUAGE=$2; shift ;;
    --ip) IP=$2; shift ;;
    *) echo "unknown option $1" >&2; exit 2 ;;
  esac
  shift
done
# CLASSES=<dir> runs classes compiled elsewhere (with src/main/resources) and skips the build.
if [ -n "${CLASSES:-}" ]; then
  [ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >&2
  CP="$CLASSES:src/main/resources:$(cat target/cp.txt)"
else
  mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >&2
  CP="target/classes:$(cat target/cp.txt)"
fi
mkdir -p "$HOME_DIR/.microemulator/filesystem/C:"
HOME_DIR=$(cd "$HOME_DIR" && pwd)
cat > "$HOME_DIR/hosts" <<HOSTS
$IP xml-jn-1-examplecarrier-eu.services.navprovider.example
$IP services-1-eu.services.example
127.0.0.1 localhost
HOSTS
sed "s/^WF-Language: .*/WF-Language: $LANGUAGE/" MobileMapGuide.jad > "$HOME_DIR/app.jad"

# The navigation server stand-in, when it is in the build.
if [ -f "${CLASSES:-target/classes}/standin/server/NavServer.class" ]; then
  mkdir -p "$HOME_DIR/server-state"
  java -cp "$CP" standin.server.NavServer --data stubs/standin/server/data \
       --state "$HOME_DIR/server-state" --port 12211 --port 80 --ip "$IP" > "$HOME_DIR/server.log" 2>&1 &
  SERVER=$!
  trap 'kill $SERVER 2>/dev/null; wait $SERVER 2>/dev/null || true' EXIT
  for i in $(seq 50); do grep -q "listening" "$HOME_DIR/server.log" 2>/dev/null && break; sleep 0.1; done
fi

JAVA_OPTS=(-Duser.home="$HOME_DIR" -Djdk.net.hosts.file="$HOME_DIR/hosts"
  -Dwmmg.contacts="$HOME_DIR/contacts.txt" -Dwmmg.sms.outbox="$HOME_DIR/sms-outbox.txt"
  -Dwmmg.sms.inbox="$HOME_DIR/sms-inbox" -Dcom.sonyericsson.imei=350000000000001)
[ -f stubs/standin/gps-track.csv ] && JAVA_OPTS+=(-Dwmmg.gps.track=stubs/standin/gps-track.csv
  -Dbluecove.emulator.properties=stubs/standin/gps-emu.properties)
ARGS=(--appclassloader system --rms file --impl standin.SmsStandIn
  --impl org.microemu.cldc.file.FileSystem --quit
  --propertiesjad "$HOME_DIR/app.jad" wmmg.MobileMapGuide)
mkdir -p "$HOME_DIR/sms-inbox"
if [ -n "$WINDOW" ]; then
  command -v xvfb-run >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb xauth >/dev/null; }
  xvfb-run -a -s "-screen 0 640x480x24" java "${JAVA_OPTS[@]}" -cp "$CP" standin.Launcher --window "${ARGS[@]}"
else
  java -Djava.awt.headless=true "${JAVA_OPTS[@]}" -cp "$CP" standin.Launcher "${ARGS[@]}"
fi
