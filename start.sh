#!/bin/bash
# Starts the applet as a user runs it: the controller-server stand-in (stubs/server/standin.py) on
# port 80 of ADDR, and the applet in IcedTea-Web's javaws from the stand-in's JNLP page.
#   ./start.sh MODE MODEL      MODE editor|runtime|global, MODEL 3000|500; env ADDR (127.0.0.1)
set -e
cd "$(dirname "$0")"
MODE=${1:-editor}
MODEL=${2:-3000}
ADDR=${ADDR:-127.0.0.1}
case "$MODE-$MODEL" in
  editor-3000|runtime-3000|global-3000|editor-500|runtime-500|global-500) ;;
  *) echo "usage: $0 editor|runtime|global 3000|500" >&2; exit 2 ;;
esac

mvn -q -B -DskipTests package
# javaws runs a jar with full permissions only when it is signed: sign a copy with a key made here.
if [ ! -f target/lajout-signed.jar ] || [ target/lajout.jar -nt target/lajout-signed.jar ]; then
  [ -f target/lajout.jks ] || keytool -genkeypair -keystore target/lajout.jks -storepass lajout123 \
    -keypass lajout123 -alias lajout -dname CN=LaJout -keyalg RSA -validity 3650 >/dev/null 2>&1
  cp target/lajout.jar target/lajout-signed.jar
  jarsigner -keystore target/lajout.jks -storepass lajout123 target/lajout-signed.jar lajout >/dev/null
fi

python3 stubs/server/standin.py --addr "$ADDR" --jar target/lajout-signed.jar &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 50); do
  python3 -c "import urllib.request; urllib.request.urlopen('http://$ADDR/closew.html')" 2>/dev/null && break
  kill -0 $SERVER 2>/dev/null || exit 1
  sleep 0.2
done
javaws -Xnofork -Xtrustall "http://$ADDR/$MODE-$MODEL.jnlp"
