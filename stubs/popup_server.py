#!/usr/bin/env python3
"""Stand-in for the popup server, which can't be had here: a static HTTPS file server on
127.0.0.1:443 that serves the files under FOLDER and answers 404 for any other path.

Usage: popup_server.py FOLDER CERT KEY
CERT and KEY are the self-signed certificate for popups.sample-builder.example that the build
makes in target/stub (pom.xml); the hosts file and trust store made beside them point the app's
JVM at this server.
"""
import functools
import http.server
import ssl
import sys

folder, cert, key = sys.argv[1:4]
handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=folder)
server = http.server.ThreadingHTTPServer(("127.0.0.1", 443), handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(cert, key)
server.socket = context.wrap_socket(server.socket, server_side=True)
print("serving " + folder + " at https://popups.sample-builder.example/", flush=True)
server.serve_forever()
