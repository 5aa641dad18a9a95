#!/usr/bin/env python3
"""Stand-in for the vendor's licence server, for tests only: it always refuses registration.

Serves HTTPS on 127.0.0.1 (port: first argument, or env LICENCE_SERVER_PORT, default 443):
  GET /labelout/verification.php  -> "1"  (server reachable)
  GET /labelout/registration.php  -> "FAKE_REGISTRATION"  (always, whatever is sent)
  anything else                   -> 404
Each request line (path and query) is logged to stderr.
Certificate and key: env LICENCE_SERVER_CERT and LICENCE_SERVER_KEY (PEM files);
stubs/licence-server.sh makes them and starts this server.
"""
import os
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

ANSWERS = {
    "/labelout/verification.php": "1",
    "/labelout/registration.php": "FAKE_REGISTRATION",
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        body = ANSWERS.get(urlsplit(self.path).path)
        if body is None:
            self.send_error(404)
            return
        data = body.encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("licence-server: %s %s\n" % (self.address_string(), fmt % args))
        sys.stderr.flush()


def main():
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("LICENCE_SERVER_PORT", "443"))
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.environ["LICENCE_SERVER_CERT"], os.environ["LICENCE_SERVER_KEY"])
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.socket = ctx.wrap_socket(server.socket, server_side=True)
    sys.stderr.write("licence-server: listening on https://127.0.0.1:%d\n" % port)
    sys.stderr.flush()
    server.serve_forever()


if __name__ == "__main__":
    main()
