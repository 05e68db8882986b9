"""Stand-in of the encyclopedia site's home requests: site info for the left menu (get_baike_detailed_intro),
the newest articles (m=article a=new), the category tree (m=category a=list) and a category's articles
(m=article a=list&category_id), paged by the start/limit fields the app sends. Data: data/home_*.json,
pictures data/img/home_*.png (served by server.py at /img/<name> on every host)."""
from server import route, json_reply, load, to_int

SITE = load("home_site.json")
CATEGORIES = load("home_categories.json")
ARTICLES = load("home_articles.json")



def _items(req, arts):
	"""One page (start, limit) of articles in the list form the app parses."""
	start, limit = max(to_int(req.get("start")), 0), to_int(req.get("limit"), 10)
	base = req.base() + "/img/"
	return json_reply({"value": {"articlelist": [
		{"id": a["id"], "title": a["title"], "summary": a["summary"],
			"image_url": base + a["image"] if a["image"] else ""}
		for a in arts[start:start + max(limit, 0)]]}})


def _category_ids(cat_id):
	"""The category and its sub-categories."""
	return {cat_id} | {c["id"] for c in CATEGORIES if c["parent_id"] == cat_id}


@route("/api.php", m="baike", a="get_baike_detailed_intro")
def site_info(req):
	if to_int(req.get("baikeid")) != SITE["baike_id"]:
		return json_reply({"status": 0, "msg": "百科不存在"})
	value = {"bk_icon_image": req.base() + "/img/" + SITE["bk_icon"], "bk_name": SITE["bk_name"],
		"question_total": SITE["question_total"], "article_total": str(len(ARTICLES)),
		"expert_total": str(len(SITE["experts"])), "summary": SITE["summary"],
		"cheif_editors": SITE["cheif_editors"], "sub_editors": SITE["sub_editors"], "experts": SITE["experts"],
		"domain": SITE["domain"]}
	return json_reply({"status": 1, "value": value})


@route("/api.php", m="article", a="new")
def newest_articles(req):
	return _items(req, sorted(ARTICLES, key=lambda a: -a["id"]))


@route("/api.php", m="article", a="list")
def category_articles(req):
	ids = _category_ids(to_int(req.get("category_id")))
	return _items(req, sorted([a for a in ARTICLES if a["category_id"] in ids], key=lambda a: -a["id"]))


@route("/api.php", m="category", a="list")
def categories(req):
	baike_id = to_int(req.get("baike_id"))
	return json_reply({"value": [c for c in CATEGORIES if c["baike_id"] == baike_id]})
