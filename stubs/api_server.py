"""Stand-in for the app's API server, which can't be had here. Users, their passwords and their
streams come from users.json beside it. Run: python3 stubs/api_server.py PORT"""
import json, os, secrets, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

USERS = json.load(open(os.path.join(os.path.dirname(__file__), "users.json")))
TOKENS = {}  # token -> login


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):  # /token with the form fields login and password
        form = parse_qs(self.rfile.read(int(self.headers["Content-Length"])).decode())
        login = form.get("login", [""])[0]
        if self.path != "/token" or USERS.get(login, {}).get("password") != form.get("password", [""])[0]:
            return self.answer(401, "wrong login or password")
        token = secrets.token_hex(16)
        TOKENS[token] = login
        self.answer(200, token)

    def do_GET(self):  # /streams[?fids=A&fids=B] with "Authorization: Bearer TOKEN"
        url = urlsplit(self.path)
        login = TOKENS.get(self.headers.get("Authorization", "").removeprefix("Bearer "))
        if url.path != "/streams" or login is None:
            return self.answer(401, "unknown token")
        fids = parse_qs(url.query).get("fids")
        self.answer(200, [s for s in USERS[login]["streams"] if not fids or s["fid"] in fids])


HTTPServer(("localhost", int(sys.argv[1])), Handler).serve_forever()
