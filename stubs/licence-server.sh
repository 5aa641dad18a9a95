#!/usr/bin/env bash
# Stand-in for the vendor's licence server (www.vendor.example), for tests only:
# it answers verification.php with "1" and ALWAYS refuses registration.php
# ("FAKE_REGISTRATION"). See stubs/licence-server.py.
#
# Usage: bash stubs/licence-server.sh [stop]
#   (no argument) makes, if missing, in stubs/.work/ (generated, not committed):
#     cert.pem/key.pem  self-signed certificate for www.vendor.example
#     truststore.p12    PKCS12 trust store with that certificate (password changeit)
#     hosts             hosts file for -Djdk.net.hosts.file: /etc/hosts plus www.vendor.example -> 127.0.0.1
#   then starts the server in the background (pid: server.pid, log: server.log),
#   unless one already answers, and prints the JVM options to use on stdout.
#   stop  stops the server started here.
# Port: env LICENCE_SERVER_PORT, default 443 (the program itself only uses 443).
set -euo pipefail

dir="$(cd "$(dirname "$0")" && pwd)"
work="$dir/.work"
port="${LICENCE_SERVER_PORT:-443}"
mkdir -p "$work"

if [ "${1:-}" = "stop" ]; then
  if [ -f "$work/server.pid" ]; then
    kill "$(cat "$work/server.pid")" 2>/dev/null || true
    rm -f "$work/server.pid"
    echo "licence-server stopped" >&2
  fi
  exit 0
fi

if [ ! -s "$work/cert.pem" ] || [ ! -s "$work/key.pem" ]; then
  openssl req -x509 -newkey rsa:2048 -sha256 -days 3650 -nodes \
    -keyout "$work/key.pem" -out "$work/cert.pem" -subj "/CN=www.vendor.example" \
    -addext "subjectAltName=DNS:www.vendor.example" \
    -addext "basicConstraints=critical,CA:FALSE" \
    -addext "keyUsage=critical,digitalSignature,keyEncipherment" \
    -addext "extendedKeyUsage=serverAuth" 2>/dev/null
  rm -f "$work/truststore.p12"
fi
if [ ! -s "$work/truststore.p12" ]; then
  keytool -importcert -noprompt -alias www.vendor.example -file "$work/cert.pem" \
    -keystore "$work/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi
{ cat /etc/hosts; echo '127.0.0.1 www.vendor.example'; } > "$work/hosts"

answers() {
  python3 - "$port" <<'PY' 2>/dev/null
import ssl, sys, urllib.request
ctx = ssl.create_default_context(); ctx.check_hostname = False; ctx.verify_mode = ssl.CERT_NONE
url = "https://127.0.0.1:%s/labelout/verification.php" % sys.argv[1]
sys.exit(0 if urllib.request.urlopen(url, context=ctx, timeout=2).read() == b"1" else 1)
PY
}

if ! answers; then
  LICENCE_SERVER_CERT="$work/cert.pem" LICENCE_SERVER_KEY="$work/key.pem" \
    nohup python3 -u "$dir/licence-server.py" "$port" >>"$work/server.log" 2>&1 &
  echo $! > "$work/server.pid"
  for _ in $(seq 50); do answers && break; sleep 0.2; done
  answers || { echo "licence-server did not start; see $work/server.log" >&2; exit 1; }
  echo "licence-server started on 127.0.0.1:$port (pid $(cat "$work/server.pid"), log $work/server.log)" >&2
else
  echo "licence-server already answering on 127.0.0.1:$port" >&2
fi

echo "-Djdk.net.hosts.file=$work/hosts -Djavax.net.ssl.trustStore=$work/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit"
