"""Stand-in of the share services the app posts to: the site's own share of a photo-feed item (m=shaiwu a=share)
and its picture upload (m=shaiwu a=upload, stored in memory and served at /upload/<name>), plus plain stand-ins
of the weibo APIs the share screen posts to (Sina api.weibo.com, Renren api.renren.com, Tencent open.t.qq.com,
NetEase api.t.163.com) and of the Tencent and NetEase sign-in pages (the Sina and Renren ones are in login.py).
Each post is recorded in POSTS; replies carry the fields the app reads.
"""
import hashlib, itertools, time, urllib.parse

from server import route, json_reply, html_reply, Reply
import login

SITE_SHARES = []  # {"msgid", "uid", "description", "pic_url"}
UPLOADS = {}      # name -> (content type, bytes)
POSTS = []        # {"platform", "token", "text", "pic"}
ACCOUNTS = {}     # access token or openid -> account name typed on a Tencent/NetEase sign-in page
SEQ = itertools.count(1)
EXPIRES_IN = 7 * 24 * 3600
MAX_TEXT = 140


def image_type(data):
	if data.startswith(b"\x89PNG"):
		return "png", "image/png"
	if data.startswith(b"\xff\xd8"):
		return "jpg", "image/jpeg"
	return None, None


def store(data, host, prefix):
	"""Keeps an uploaded picture; returns its public URL, or None when it is not a PNG/JPEG."""
	ext, ctype = image_type(data)
	if ext is None:
		return None
	name = "%s%d.%s" % (prefix, next(SEQ), ext)
	UPLOADS[name] = (ctype, data)
	return "http://%s/upload/%s" % (host, name)


@route("/upload/*")
def uploaded(req):
	name = req.path.rsplit("/", 1)[-1]
	if name not in UPLOADS:
		return Reply("not found", "text/plain", 404)
	ctype, data = UPLOADS[name]
	return Reply(data, ctype)


# --- the site ---
@route("/api.php", m="shaiwu", a="upload")
def site_upload(req):
	if not (req.get("uid") or ""):
		return json_reply({"status": 0, "msg": "请先登录", "value": None})
	pic = req.files.get("pic")
	if not pic or not pic[1]:
		return json_reply({"status": 0, "msg": "请选择图片", "value": None})
	url = store(pic[1], req.host, "shaiwu_")
	if url is None:
		return json_reply({"status": 0, "msg": "图片格式不支持", "value": None})
	return json_reply({"status": 1, "msg": "", "value": {"pic_url": url}})


@route("/api.php", m="shaiwu", a="share")
def site_share(req):
	msgid, uid = req.get("msgid") or "", req.get("uid") or ""
	if not msgid or not uid:
		return json_reply({"status": 0, "msg": "参数错误"})
	SITE_SHARES.append({"msgid": msgid, "uid": uid, "description": req.get("description") or "",
		"pic_url": req.get("pic_url") or ""})
	return json_reply({"status": 1, "msg": "分享成功"})


def record(platform, token, text, pic=""):
	post = {"id": next(SEQ), "platform": platform, "token": token, "text": text, "pic": pic}
	POSTS.append(post)
	return post


# --- Sina Weibo ---
def sina_error(code, error):
	return Reply('{"error":"%s","error_code":%d}' % (error, code), "application/json; charset=utf-8", 400)


def sina_post(req, pic):
	token, text = req.get("access_token") or "", req.get("status") or ""
	if not token:
		return sina_error(21332, "invalid_access_token")
	if not text:
		return sina_error(20008, "content is null")
	if len(text) > MAX_TEXT:
		return sina_error(20012, "Text too long, please input text less than 140 characters!")
	post = record("sina", token, text, pic)
	return json_reply({"id": post["id"], "text": text, "created_at": time.strftime("%a %b %d %H:%M:%S +0800 %Y")})


@route("/2/statuses/update.json", host="api.weibo.com")
def sina_update(req):
	return sina_post(req, "")


@route("/2/statuses/upload.json", host="api.weibo.com")
def sina_upload(req):
	pic = req.files.get("pic")
	url = store(pic[1], req.host, "sina_") if pic else None
	if url is None:
		return sina_error(20006, "image size too large or format not supported")
	return sina_post(req, url)


@route("/2/users/show.json", host="api.weibo.com")
def sina_user(req):
	if not req.get("access_token"):
		return sina_error(21332, "invalid_access_token")
	uid = req.get("uid") or ""
	return json_reply({"id": uid, "screen_name": uid, "profile_url": "u/" + uid})


# --- Renren ---
@route("/restserver.do", host="api.renren.com")
def renren(req):
	token, method = req.get("access_token") or "", req.get("method") or ""
	if not token:
		return json_reply({"error_code": 2000, "error_msg": "invalid access_token"})
	if method == "feed.publishFeed":
		missing = [k for k in ("name", "description", "url") if not req.get(k)]
		if missing:
			return json_reply({"error_code": 1, "error_msg": "missing " + ",".join(missing)})
		post = record("renren", token, req.get("message") or req.get("description"), req.get("image") or "")
		return json_reply({"post_id": post["id"]})
	if method == "users.getInfo":
		uid = req.get("uids") or ""
		return json_reply([{"uid": uid, "name": uid, "tinyurl": ""}])
	return json_reply({"error_code": 3, "error_msg": "unknown method " + method})


# --- Tencent Weibo ---
def tencent_check(req):
	if not req.get("access_token") or not req.get("openid"):
		return json_reply({"ret": 3, "errcode": 1, "msg": "check sign error"})
	return None


def tencent_post(req, pic):
	error = tencent_check(req)
	if error:
		return error
	text = req.get("content") or ""
	if not text or len(text) > MAX_TEXT:
		return json_reply({"ret": 1, "errcode": 4, "msg": "content is empty or too long"})
	post = record("tencent", req.get("access_token"), text, pic)
	return json_reply({"ret": 0, "errcode": 0, "msg": "ok", "data": {"id": str(post["id"]), "time": int(time.time())}})


@route("/api/t/add", host="open.t.qq.com")
def tencent_add(req):
	return tencent_post(req, "")


@route("/api/t/add_pic_url", host="open.t.qq.com")
def tencent_add_pic_url(req):
	return tencent_post(req, req.get("pic_url") or "")


@route("/api/user/info", host="open.t.qq.com")
def tencent_user(req):
	error = tencent_check(req)
	if error:
		return error
	account = ACCOUNTS.get(req.get("openid"), req.get("openid")[:8])
	return json_reply({"ret": 0, "errcode": 0, "msg": "ok", "data": {"name": account, "nick": account}})


# --- NetEase Weibo ---
def netease_error(code, error):
	return Reply('{"error":"%s","error_code":%d}' % (error, code), "application/json; charset=utf-8", 401 if code == 401 else 400)


@route("/statuses/upload.json", host="api.t.163.com")
def netease_upload(req):
	if not req.get("access_token"):
		return netease_error(401, "invalid access token")
	pic = req.files.get("pic")
	url = store(pic[1], req.host, "netease_") if pic else None
	if url is None:
		return netease_error(400, "pic format not supported")
	return json_reply({"upload_image_url": url})


@route("/statuses/update.json", host="api.t.163.com")
def netease_update(req):
	token, text = req.get("access_token") or "", req.get("status") or ""
	if not token:
		return netease_error(401, "invalid access token")
	if not text or len(text) > 163:
		return netease_error(400, "status is empty or too long")
	post = record("netease", token, text)
	return json_reply({"id": str(post["id"]), "text": text})


@route("/users/show.json", host="api.t.163.com")
def netease_user(req):
	token = req.get("access_token") or ""
	if not token:
		return netease_error(401, "invalid access token")
	account = ACCOUNTS.get(token, token[:8])
	return json_reply({"id": token[:8], "name": account, "screen_name": account})


# --- Tencent and NetEase sign-in pages (OAuth 2 implicit grant) ---
PROVIDERS = {"open.t.qq.com": ("腾讯微博", "/cgi-bin/oauth2/authorize", "/cgi-bin/oauth2/default.html"),
	"api.t.163.com": ("网易微博", "/oauth2/authorize", "/oauth2/default.html")}


def grant(req):
	"""Redirects to redirect_uri with the token in its fragment (Tencent adds openid and openkey)."""
	redirect, account = req.get("redirect_uri") or "", (req.get("account") or "").strip()
	if req.get("answer") != "allow" or not account or not redirect:
		return html_reply("<html><body>已取消授权</body></html>")
	token = hashlib.md5(("%s:%s:%s" % (req.host, account, time.time())).encode()).hexdigest()
	fragment = {"access_token": token, "expires_in": EXPIRES_IN}
	if req.host == "open.t.qq.com":
		openid = hashlib.md5(account.encode("utf-8")).hexdigest().upper()
		ACCOUNTS[openid] = account
		fragment.update({"openid": openid, "openkey": token[::-1], "name": account})
	else:
		ACCOUNTS[token] = account
	return Reply("", "text/html; charset=utf-8", 302, {"Location": redirect + "#" + urllib.parse.urlencode(fragment)})


def signed_in(req):
	return html_reply('<html><head><meta charset="utf-8"/></head><body>授权成功</body></html>')


for host, (name, path, callback) in PROVIDERS.items():
	login.PROVIDERS[host] = (name, path)  # the same sign-in page as the login providers'
	route(path, host=host)(login.sign_in_page)
	route("/oauth/grant", host=host)(grant)
	route(callback, host=host)(signed_in)
