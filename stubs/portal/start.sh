#!/usr/bin/env bash
# Starts the portal stand-in (Portal.java) on 127.0.0.1:443, with a self-signed key naming both
# portal hosts and a hosts file that maps them to this machine; the test JVM is pointed at both
# (surefire's argLine in pom.xml). The stand-in ends when the process that ran this script ends:
# Maven, in a test run, or the shell that ran it by hand.
# Usage: bash stubs/portal/start.sh [work dir, default target/portal]
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=${1:-target/portal}
mkdir -p "$dir"
if [ -f "$dir/portal.pid" ]; then
  old=$(cat "$dir/portal.pid")
  kill "$old" 2>/dev/null || true
  while kill -0 "$old" 2>/dev/null; do sleep 0.1; done
fi
if [ ! -f "$dir/portal.p12" ]; then
  keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname CN=portal.example \
    -ext SAN=dns:portal.example,dns:portal.payments.example -storetype PKCS12 \
    -keystore "$dir/portal.p12" -storepass portal -keypass portal
fi
echo "127.0.0.1 portal.example portal.payments.example" > "$dir/hosts"
java "$here/Portal.java" "$dir/portal.p12" "$here/seed.tsv" "$PPID" > "$dir/portal.log" 2>&1 < /dev/null &
echo $! > "$dir/portal.pid"
for _ in $(seq 150); do
  kill -0 $! 2>/dev/null || break
  if (exec 3<> /dev/tcp/127.0.0.1/443) 2>/dev/null; then exit 0; fi
  sleep 0.2
done
cat "$dir/portal.log" >&2
echo "the portal stand-in did not start" >&2
exit 1
