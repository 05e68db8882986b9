"""Stand-in of the app server's update, push and recommended-app services (services helper's routes).

- appconnect.do (launch connect): the newest version of the calling package, from data/services_update.json.
- appupdate.do (update info): the same versions as a list (CommonTool.getApkUpdateInfo's form).
- api.php m=app_shelf a=reclist: the recommended apps of data/services_applist.json, paged by page/count.
- api.php m=tuisong a=main: the push messages of data/services_push.json whose order_id is above lastid.
- /apk/<name>: the APK files of data/services_apk/ (plain bytes with Content-Length, never gzipped).
- appcount.do: counts the downloads of each pushed app, in memory.

The APKs were built with aapt and signed with jarsigner: xinjiang_1.1.apk (the update) with the app's key, whose
certificate is data/services_app.cer; lvyou.apk (a pushed ad app) with another key.
"""
import os
import urllib.parse

from server import route, json_reply, file_reply, page, load, DATA, to_int

APK_DIR = os.path.join(DATA, "services_apk")
DOWNLOADS = {}  # appcount.do: (name, url) -> count


def _apk_url(req, apk):
	return "%s/apk/%s" % (req.base(), apk)



def _versions(package=None):
	apps = load("services_update.json")["apps"]
	return [a for a in apps if not package or a["package_name"] == package]


@route("/appconnect.do")
def app_connect(req):
	found = _versions(req.get("package_name") or "-")
	if not found:
		return json_reply({"status": 0, "msg": "no such app"})
	app = found[0]
	value = {"versioncode": str(app["versioncode"]), "updatecontent": app["updatecontent"],
		"appversion": app["appversion"], "downloadurl": _apk_url(req, app["apk"]),
		"filesize": "%.1fK" % (os.path.getsize(os.path.join(APK_DIR, app["apk"])) / 1024.0),
		"appname": app["appname"]}
	return json_reply({"status": 1, "value": value})


@route("/appupdate.do")
def app_update(req):
	value = [{"baikeid": a["baike_id"], "versioncode": a["versioncode"], "versionname": a["appversion"],
		"downloadurl": _apk_url(req, a["apk"]), "updatecontent": a["updatecontent"]}
		for a in _versions(req.get("packagename"))]
	return json_reply({"status": 1, "value": value})


@route("/api.php", m="app_shelf", a="reclist")
def app_list(req):
	apps = page(load("services_applist.json")["applist"], req.get("page"), req.get("count"))
	items = [{"id": a["id"], "category_id": a["category_id"], "title": a["title"], "summary": a["summary"],
		"image_url": "%s/img/%s" % (req.base(), a["image"]) if a["image"] else "", "app_url": a["app_url"]}
		for a in apps]
	return json_reply({"status": 1, "value": {"applist": items}})


@route("/api.php", m="tuisong", a="main")
def push_messages(req):
	lastid = to_int(req.get("lastid"))
	value = []
	for msg in load("services_push.json")["messages"]:
		if to_int(msg["order_id"]) <= lastid:
			continue
		action = _apk_url(req, msg["apk"]) if msg["type"] == 1 else msg["action"]
		value.append({"id": msg["id"], "appid": msg["appid"], "packagename": msg["packagename"],
			"title": msg["title"], "message": msg["message"], "type": msg["type"], "action": action,
			"order_id": msg["order_id"], "action_parameter": msg["action_parameter"]})
	return json_reply({"msg": "ok", "status": 1, "value": value})


@route("/apk/*")
def apk_file(req):
	return file_reply(os.path.join(APK_DIR, os.path.basename(req.path)))


@route("/appcount.do")
def app_count(req):
	if req.get("action") != "add":
		return json_reply({"status": 0, "msg": "unknown action"})
	key = (req.get("name", ""), req.get("url", ""))
	DOWNLOADS[key] = DOWNLOADS.get(key, 0) + 1
	return json_reply({"status": 1, "value": {"name": key[0], "url": key[1], "count": DOWNLOADS[key]}})
