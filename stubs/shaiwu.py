"""Stand-in of the site's photo feed (晒物, m=shaiwu): the hot feed as waterfall (a=list) and as cards
(a=hotlist_details), a user's items as waterfall (a=userlist_thumb) and as list (a=userlist) by type
(upload / share / fav / taobao), one item (a=view), like (a=love), delete (a=remove, both forms) and a new item
(a=save, its picture uploaded before through share.py's a=upload). Two users' items and their likes and shares are
seeded from data/shaiwu.json, pictures data/img/shaiwu_*.png; likes, deletes and new items are kept in memory.
Paging follows the page/count fields the app sends (page numbered from 1).
"""
import itertools, os, struct, sys, time

from server import route, json_reply, load, page, DATA, to_int
import login

DB = load("shaiwu.json")
USERS = DB["users"]
ITEMS = DB["items"]          # newest last in the file; the feed shows them newest first
LIKES = set()                # (msgid, uid, sid) of each like
FAVS = {uid: list(u["fav"]) for uid, u in USERS.items()}
SHARES = {uid: list(u["share"]) for uid, u in USERS.items()}
SEQ = itertools.count(max(it["msgid"] for it in ITEMS) + 1)



def image_size(data):
	"""(width, height) of a PNG or JPEG, or None."""
	if data[:8] == b"\x89PNG\r\n\x1a\n":
		return struct.unpack(">II", data[16:24])
	if data[:2] == b"\xff\xd8":
		i = 2
		while i + 9 < len(data):
			if data[i] != 0xFF:
				i += 1
				continue
			marker, length = data[i + 1], struct.unpack(">H", data[i + 2:i + 4])[0]
			if marker in (0xC0, 0xC1, 0xC2):
				h, w = struct.unpack(">HH", data[i + 5:i + 9])
				return w, h
			i += 2 + length
	return None


def picture(item, base):
	"""URL and (width, height) of an item's picture: a seed file or a picture uploaded to share.py."""
	if "pic_url" in item:
		return item["pic_url"], item["pic_size"]
	with open(os.path.join(DATA, "img", item["pic"]), "rb") as f:
		return base + "/img/" + item["pic"], image_size(f.read())


def share_count(item):
	share = sys.modules.get("share")
	posted = [s for s in getattr(share, "SITE_SHARES", []) if to_int(s["msgid"]) == item["msgid"]]
	return item["share_count"] + len(posted)


def user_of(uid):
	"""The feed's user, or an account of the passport stand-in (login.py, with those made at run time)."""
	account = login.by_id(uid)
	return USERS.get(str(uid), {"nick": account["nick"] if account else "网友%s" % uid, "avatar": ""})


def card(item, base):
	"""The item as the list parsers (DealDataTool, detail) read it."""
	user = user_of(item["uid"])
	return {"msgid": item["msgid"], "uid": item["uid"], "nick": user["nick"],
		"user_pic": base + "/img/" + user["avatar"] if user["avatar"] else "",
		"time": item["time"], "description": item["description"], "fav_count": item["fav_count"],
		"share_count": share_count(item), "pic_url": picture(item, base)[0], "source_url": item["source_url"],
		"taobao_price": item["taobao_price"], "taobao_url": item["taobao_url"]}


def thumb(item, req):
	"""The item for the waterfalls: the picture scaled to image_width, no higher than image_max_height."""
	url, (w, h) = picture(item, req.base())
	width = to_int(req.get("image_width"), w)
	height = min(to_int(req.get("image_max_height"), 10 ** 6), width * h // w)
	value = card(item, req.base())
	value.update({"msgid": str(item["msgid"]), "uid": str(item["uid"]), "pic_width": width, "pic_height": height,
		"comment_count": item["comment_count"], "price": item["taobao_price"]})
	return value


def by_id(msgid):
	return next((it for it in ITEMS if it["msgid"] == to_int(msgid, -1)), None)


def hot(kind):
	newest = list(reversed(ITEMS))
	if kind == "mostforward":
		return sorted(newest, key=share_count, reverse=True)
	if kind == "hotvote":
		return sorted(newest, key=lambda it: it["fav_count"], reverse=True)
	return newest


def of_user(uid, kind):
	newest = list(reversed(ITEMS))
	if kind == "share":
		share = sys.modules.get("share")
		ids = SHARES.get(uid, []) + [to_int(s["msgid"]) for s in getattr(share, "SITE_SHARES", []) if s["uid"] == uid]
		return [it for it in newest if it["msgid"] in ids]
	if kind == "fav":
		return [it for it in newest if it["msgid"] in FAVS.get(uid, [])]
	mine = [it for it in newest if str(it["uid"]) == uid]
	if kind == "taobao":
		return [it for it in mine if it["taobao_url"]]
	return mine


def listing(values):
	return json_reply({"status": 1, "msg": "", "value": {"result": values}})


@route("/api.php", m="shaiwu", a="list")
def hot_waterfall(req):
	items = page(hot(req.get("type")), req.get("page"), req.get("count"))
	return listing([thumb(it, req) for it in items])


@route("/api.php", m="shaiwu", a="hotlist_details")
def hot_cards(req):
	items = page(hot(req.get("type")), req.get("page"), req.get("count"))
	return listing([card(it, req.base()) for it in items])


@route("/api.php", m="shaiwu", a="userlist_thumb")
def user_waterfall(req):
	items = page(of_user(req.get("uid") or "", req.get("type")), req.get("page"), req.get("count"))
	return listing([thumb(it, req) for it in items])


@route("/api.php", m="shaiwu", a="userlist")
def user_cards(req):
	items = page(of_user(req.get("uid") or "", req.get("type")), req.get("page"), req.get("count"))
	return listing([card(it, req.base()) for it in items])


@route("/api.php", m="shaiwu", a="view")
def view(req):
	item = by_id(req.get("msgid"))
	if item is None:
		return json_reply({"status": 0, "msg": "该晒物不存在", "value": None})
	value = card(item, req.base())
	value.update({"msgid": str(item["msgid"]), "uid": str(item["uid"])})
	return json_reply({"status": 1, "msg": "", "value": value})


@route("/api.php", m="shaiwu", a="love")
def love(req):
	item = by_id(req.get("msgid"))
	if item is None:
		return json_reply({"status": 0, "msg": "该晒物不存在"})
	uid = req.get("uid") or "0"
	key = (item["msgid"], uid, req.get("sid") or "")
	if key in LIKES:
		return json_reply({"status": 1, "msg": "", "value": "已经喜欢过了"})
	LIKES.add(key)
	item["fav_count"] += 1
	if uid != "0":
		FAVS.setdefault(uid, []).append(item["msgid"])
	return json_reply({"status": 1, "msg": "", "value": "喜欢成功"})


@route("/api.php", m="shaiwu", a="remove")
def remove(req):
	item = by_id(req.get("msgid"))
	if item is None:
		return json_reply({"status": 0, "msg": "该晒物不存在"})
	if str(item["uid"]) != (req.get("uid") or ""):
		return json_reply({"status": 0, "msg": "只能删除自己的分享"})
	ITEMS.remove(item)
	return json_reply({"status": 1, "msg": ""})


@route("/api.php", m="shaiwu", a="save")
def save(req):
	uid, pic_url = req.get("uid") or "", req.get("pic_url") or ""
	if not uid.isdigit() or uid == "0":
		return json_reply({"status": 0, "msg": "请先登录"})
	share = sys.modules.get("share")
	name = pic_url.rsplit("/", 1)[-1]
	stored = getattr(share, "UPLOADS", {}).get(name)
	size = image_size(stored[1]) if stored else None
	if size is None:
		return json_reply({"status": 0, "msg": "图片不存在"})
	msgid = next(SEQ)
	ITEMS.append({"msgid": msgid, "uid": int(uid), "time": time.strftime("%Y-%m-%d %H:%M"), "pic_url": pic_url,
		"pic_size": size, "description": req.get("description") or "", "fav_count": 0, "share_count": 0,
		"comment_count": 0, "source_url": "", "taobao_price": "", "taobao_url": ""})
	return json_reply({"status": 1, "msg": "", "value": {"msgid": msgid}})
