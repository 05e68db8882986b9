#!/usr/bin/env python3
"""Stand-in of the site's backend (and of the sign-in and weibo services) for running the app here.

python3 stubs/server.py [port [address]]  serves HTTP on 127.0.0.1 (port 80 by default) for every host name in
stubs/hosts. Each area's requests are answered by its own module beside this file (home, article,
wenda, shaiwu, login, share, services): each registers its handlers with @route. Seed data lives in
stubs/data/; what clients post is kept in memory while the server runs.
"""
import json, os, sys, threading, urllib.parse
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
ROUTES = []
sys.modules.setdefault("server", sys.modules[__name__])  # the area modules import this one as `server`
LOCK = threading.RLock()


def route(path, m=None, a=None, host=None):
	"""Registers a handler for a path (and the m/a query fields of api.php, and a host) taking a Request."""
	def register(fn):
		ROUTES.append((path, m, a, host, fn))
		return fn
	return register


def load(name):
	with open(os.path.join(DATA, name), encoding="utf-8") as f:
		return json.load(f)


class Request:
	def __init__(self, handler, method):
		self.method = method
		self.host = (handler.headers.get("Host") or "").split(":")[0]
		url = urllib.parse.urlsplit(handler.path)
		self.path = url.path
		self.query = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
		self.headers = handler.headers
		self.form, self.files = {}, {}
		length = int(handler.headers.get("Content-Length") or 0)
		self.body = handler.rfile.read(length) if length else b""
		ctype = handler.headers.get("Content-Type") or ""
		if ctype.startswith("multipart/form-data"):
			msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + self.body)
			for part in msg.iter_parts():
				name = part.get_param("name", header="content-disposition")
				data = part.get_payload(decode=True) or b""
				if part.get_filename():
					self.files[name] = (part.get_filename(), data)
				else:
					self.form[name] = data.decode("utf-8", "replace")
		elif self.body:
			self.form = {k: v[-1] for k, v in urllib.parse.parse_qs(self.body.decode("utf-8", "replace"),
				keep_blank_values=True).items()}

	def get(self, name, default=None):
		"""A field from the form, else from the query string."""
		return self.form.get(name, self.query.get(name, default))

	def base(self):
		return "http://" + self.host


class Reply:
	def __init__(self, body, ctype="application/json; charset=utf-8", status=200, headers=None):
		self.body = body if isinstance(body, bytes) else body.encode("utf-8")
		self.ctype, self.status, self.headers = ctype, status, headers or {}


def json_reply(obj):
	return Reply(json.dumps(obj, ensure_ascii=False))


def html_reply(text):
	return Reply(text, "text/html; charset=utf-8")


def file_reply(path, ctype=None):
	if not os.path.isfile(path):
		return Reply("not found", "text/plain", 404)
	ext = os.path.splitext(path)[1].lower()
	ctype = ctype or {".png": "image/png", ".jpg": "image/jpeg", ".jpeg": "image/jpeg", ".gif": "image/gif",
		".apk": "application/vnd.android.package-archive", ".html": "text/html; charset=utf-8"}.get(ext, "application/octet-stream")
	with open(path, "rb") as f:
		return Reply(f.read(), ctype)


def page(items, number, count, first=1):
	"""The items of a page numbered from `first`, `count` a page."""
	number, count = int(number or first), int(count or 10)
	start = (number - first) * count
	return items[start:start + count] if start >= 0 else []


def to_int(value, default=0):
	"""A field as a number; default when it is missing or not a number."""
	try:
		return int(value)
	except (TypeError, ValueError):
		return default


def dispatch(req):
	for path, m, a, host, fn in ROUTES:
		if path != req.path and not (path.endswith("*") and req.path.startswith(path[:-1])):
			continue
		if (m is not None and req.get("m") != m) or (a is not None and req.get("a") != a):
			continue
		if host is not None and host != req.host:
			continue
		return fn(req)
	return Reply("no handler for " + req.path, "text/plain", 404)


class Handler(BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"

	def answer(self, method):
		req = Request(self, method)
		try:
			with LOCK:
				reply = dispatch(req)
		except Exception as e:  # a fault of the stand-in shows as a 500 with its reason
			reply = Reply("stand-in error: %r" % e, "text/plain", 500)
		self.send_response(reply.status)
		self.send_header("Content-Type", reply.ctype)
		self.send_header("Content-Length", str(len(reply.body)))
		for k, v in reply.headers.items():
			self.send_header(k, v)
		self.end_headers()
		if method != "HEAD":
			self.wfile.write(reply.body)

	def do_GET(self):
		self.answer("GET")

	def do_POST(self):
		self.answer("POST")

	def do_HEAD(self):
		self.answer("HEAD")

	def log_message(self, fmt, *args):
		sys.stderr.write("stub %s %s\n" % (self.headers.get("Host"), fmt % args))


@route("/img/*")
def image(req):
	return file_reply(os.path.join(DATA, "img", os.path.basename(req.path)))


MODULES = ["home", "article", "wenda", "shaiwu", "login", "share", "services"]
for name in MODULES:
	if os.path.isfile(os.path.join(HERE, name + ".py")):
		__import__(name)

if __name__ == "__main__":
	port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
	address = sys.argv[2] if len(sys.argv) > 2 else "127.0.0.1"
	ThreadingHTTPServer.allow_reuse_address = True
	ThreadingHTTPServer((address, port), Handler).serve_forever()
