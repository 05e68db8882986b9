"""Stand-in of the site's article pages and article pictures: the article page that the app's WebView shows
(m=article a=view2, HTML whose script hands the title, summary, site domain and first picture to the app's
`artShowAction` bridge and whose pictures call `artShowAction.showImg(src)`), the list of an article's pictures
(m=shaiwu a=get_article_imgs) and the likes and shares of one picture (a=article_img_love / article_img_share),
kept in memory. Titles and summaries are the article list's (data/home_articles.json); bodies and pictures are
data/article.json; the pictures are data/img/article_<id>_<n>_s|b.png, served from the picture host.
"""
import html, json, urllib.parse

from server import route, json_reply, html_reply, load

DATA = load("article.json")
ARTICLES = {a["id"]: a for a in load("home_articles.json")}
LOVES = {}   # (artid, big picture URL) -> set of uids
SHARES = []  # {"artid", "uid", "picurl"}


def pictures(art_id):
	"""[(small URL, big URL)] of an article's pictures."""
	extra = DATA["articles"].get(str(art_id), {})
	host = "http://" + DATA["image_host"] + "/img/"
	return [(host + "article_%d_%d_s.png" % (art_id, n), host + "article_%d_%d_b.png" % (art_id, n))
		for n in range(1, len(extra.get("images", [])) + 1)]


def art_id_of(req, name):
	try:
		return int(req.get(name) or "")
	except ValueError:
		return None


@route("/api.php", m="article", a="view2")
def view2(req):
	art_id = art_id_of(req, "article_id")
	art = ARTICLES.get(art_id)
	if art is None:
		return html_reply('<html><head><meta charset="utf-8"/></head><body><p>文章不存在或已被删除</p></body></html>')
	extra = DATA["articles"].get(str(art_id), {})
	body = "".join("<p>%s</p>" % html.escape(p) for p in extra.get("body", [art["summary"]]))
	pics = pictures(art_id)
	body += "".join('<p><img src="%s" alt="%s" onclick="showImg(this.src)" style="max-width:100%%"/></p>'
		% (big, html.escape(caption)) for (small, big), caption in zip(pics, extra.get("images", [])))
	share = {"title": art["title"], "summary": art["summary"], "domain": DATA["domain"],
		"image": pics[0][1] if pics else ""}
	return html_reply("""<html><head><meta charset="utf-8"/>
<meta name="viewport" content="width=device-width, initial-scale=1"/><title>%s</title>
<script>
var ART = %s;
function showImg(src) { if (window.artShowAction) window.artShowAction.showImg(src); }
window.onload = function () {
	var a = window.artShowAction;
	if (!a) return;
	a.getArticleTitle(encodeURIComponent(ART.title));
	a.getArticleSummary(encodeURIComponent(ART.summary));
	a.getArticleDomain(ART.domain);
	a.getArticleImageUrl(ART.image);
};
</script></head>
<body><h2>%s</h2>%s</body></html>""" % (html.escape(art["title"]), json.dumps(share, ensure_ascii=False),
		html.escape(art["title"]), body))


@route("/api.php", m="shaiwu", a="get_article_imgs")
def article_imgs(req):
	art_id = art_id_of(req, "artid")
	if art_id not in ARTICLES:
		return json_reply({"status": 0, "msg": "文章不存在", "value": None})
	pics = pictures(art_id)
	cur = req.get("cur_pic_url") or ""
	index = next((i for i, p in enumerate(pics) if cur in p), 0)
	return json_reply({"status": 1, "msg": "", "value": {"cur_pic_index": index,
		"result": [{"pic_small_url": s, "pic_big_url": b} for s, b in pics]}})


def picture_action(req):
	"""The article, the uid and the picture of a like or share, or the reason it is refused."""
	art_id, uid = art_id_of(req, "artid"), req.get("uid") or ""
	picurl = urllib.parse.unquote(req.get("picurl") or "")  # the app encodes it once more than the form does
	if art_id not in ARTICLES or not uid.isdigit() or uid == "0":
		return None, "参数错误"
	if picurl not in [b for s, b in pictures(art_id)]:
		return None, "图片不存在"
	return (art_id, uid, picurl), None


@route("/api.php", m="shaiwu", a="article_img_love")
def img_love(req):
	found, error = picture_action(req)
	if error:
		return json_reply({"status": 0, "msg": error})
	art_id, uid, picurl = found
	lovers = LOVES.setdefault((art_id, picurl), set())
	if uid in lovers:
		return json_reply({"status": 0, "msg": "你已经喜欢过这张图片了"})
	lovers.add(uid)
	return json_reply({"status": 1, "msg": "喜欢成功", "value": {"love_count": len(lovers)}})


@route("/api.php", m="shaiwu", a="article_img_share")
def img_share(req):
	found, error = picture_action(req)
	if error:
		return json_reply({"status": 0, "msg": error})
	art_id, uid, picurl = found
	SHARES.append({"artid": art_id, "uid": uid, "picurl": picurl})
	count = sum(1 for s in SHARES if s["artid"] == art_id and s["picurl"] == picurl)
	return json_reply({"status": 1, "msg": "分享成功", "value": {"share_count": count}})
