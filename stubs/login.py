"""Stand-in of the site's passport for the app's login: third-party (connect) login, a new account after a
third-party sign-in, binding a third-party identity to an existing account, logout. Users, their bound
third-party ids and the nicknames already taken are seeded from data/login.json; what clients create is kept in
memory. Also plain stand-ins of the sign-in pages of Sina Weibo, QQ and Renren (OAuth implicit grant): a form
asks for the provider account and redirects to redirect_uri#access_token=..&expires_in=..&uid=<account>.
"""
import hashlib, html, itertools, time, urllib.parse

from server import route, json_reply, html_reply, load, Reply

DB = load("login.json")
USERS = DB["users"]
TAKEN = set(DB["taken_nicks"]) | {u["nick"] for u in USERS}
SESSIONS = {}  # hduser -> userId
SEQ = itertools.count(max(u["userId"] for u in USERS) + 1)
EXPIRES_IN = 7 * 24 * 3600


def md5(text):
	return hashlib.md5(text.encode("utf-8")).hexdigest()


def fail(status, msg):
	return json_reply({"status": status, "msg": msg, "value": None})


def logged_in(user, msg="登录成功"):
	"""Opens a session for the user: the reply the app's login parsers read."""
	hduser = md5("%s:%s" % (user["userId"], time.time()))
	SESSIONS[hduser] = user["userId"]
	return json_reply({"status": 1, "msg": msg, "value": {"hduser": hduser, "userId": str(user["userId"]),
		"userIden": user["userIden"], "userNick": user["nick"]}})


def by_id(user_id):
	return next((u for u in USERS if str(u["userId"]) == str(user_id)), None)


def by_connect(ctype, cid):
	return next((u for u in USERS if u["connects"].get(ctype) == cid), None)


def connect_fields(req):
	ctype, cid = req.get("connectType") or "", req.get("connectId") or ""
	return ctype, cid


@route("/mobile/connectLogin.do", host="passport.portal.example")
def connect_login(req):
	"""Login with a third-party id: its user, or value null when no account has it yet."""
	ctype, cid = connect_fields(req)
	if not ctype or not cid:
		return fail(-1, "参数错误")
	user = by_connect(ctype, cid)
	if user is None:
		return json_reply({"status": 1, "msg": "该账号尚未注册", "value": None})
	return logged_in(user)


@route("/mobile/connectRegisterAndLogin.do", host="passport.portal.example")
def connect_register(req):
	"""A new account with the typed nickname, bound to the third-party id, then logged in."""
	ctype, cid = connect_fields(req)
	nick = (req.get("nick") or "").strip()
	if not ctype or not cid or not nick:
		return fail(-1, "参数错误")
	if nick in TAKEN:
		return fail(0, "用户昵称已经存在")
	user = by_connect(ctype, cid)
	if user is not None:
		return fail(-1, "该第三方账号已注册")
	user = {"userId": next(SEQ), "email": None, "password": None, "nick": nick, "userIden": "1",
		"connects": {ctype: cid}}
	USERS.append(user)
	TAKEN.add(nick)
	return logged_in(user, "注册成功")


@route("/mobile/connectBindAndLogin.do", host="passport.portal.example")
def connect_bind(req):
	"""Binds the third-party id to the account of email + password, then logs in."""
	ctype, cid = connect_fields(req)
	email, password = (req.get("email") or "").strip(), req.get("password") or ""
	if not ctype or not cid:
		return fail(-1, "参数错误")
	user = next((u for u in USERS if u["email"] and u["email"].lower() == email.lower()), None)
	if user is None or user["password"] != password:
		return fail(0, "邮箱或密码错误")
	other = by_connect(ctype, cid)
	if other is not None and other is not user:
		return fail(0, "该第三方账号已绑定其他用户")
	user["connects"][ctype] = cid
	return logged_in(user, "绑定成功")


@route("/mobile/logout.do", host="passport.portal.example")
def logout(req):
	user_id = req.get("userId") or ""
	if by_id(user_id) is None:
		return fail(0, "用户不存在")
	for key in [k for k, v in SESSIONS.items() if str(v) == user_id]:
		del SESSIONS[key]
	return json_reply({"status": 1, "msg": "退出成功"})


@route("/qzoneLogin.do", host="passport.portal.example")
def qzone_callback(req):
	return html_reply("<html><body>QQ登录完成</body></html>")


# --- sign-in pages of the providers (stand-ins) ---
PROVIDERS = {
	"api.weibo.com": ("新浪微博", "/oauth2/authorize"),
	"openapi.qzone.qq.com": ("QQ", "/oauth/show"),
	"graph.renren.com": ("人人网", "/oauth/authorize"),
}


def sign_in_page(req):
	name = PROVIDERS[req.host][0]
	hidden = "".join('<input type="hidden" name="%s" value="%s"/>' % (k, html.escape(req.get(k) or ""))
		for k in ("client_id", "redirect_uri", "scope"))
	return html_reply("""<html><head><meta charset="utf-8"/><title>%s授权</title></head><body>
<h3>%s 账号登录并授权</h3>
<form action="/oauth/grant" method="get">%s
账号：<input name="account"/><br/>
<button name="answer" value="allow">授权</button> <button name="answer" value="deny">取消</button>
</form></body></html>""" % (name, name, hidden))


def grant(req):
	"""The provider's redirect: the token in the fragment of redirect_uri, or its denial."""
	redirect = req.get("redirect_uri") or ""
	account = (req.get("account") or "").strip()
	if req.get("answer") != "allow" or not account or not redirect:
		if req.host == "api.weibo.com" and redirect:
			location = redirect + "?error=access_denied&error_code=21330"
		elif req.host == "graph.renren.com":
			location = ("http://graph.renren.com/oauth/login_success.html#error=login_denied"
				"&error_description=The+end-user+denied+logon.")
		else:
			return html_reply("<html><body>已取消授权</body></html>")
	else:
		token = md5("%s:%s:%s" % (req.host, account, time.time()))
		location = redirect + "#" + urllib.parse.urlencode({"access_token": token, "expires_in": EXPIRES_IN,
			"uid": account})
	return Reply("", "text/html; charset=utf-8", 302, {"Location": location})


for host, (name, path) in PROVIDERS.items():
	route(path, host=host)(sign_in_page)
	route("/oauth/grant", host=host)(grant)
