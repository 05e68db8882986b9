"""Stand-in of the site's question-and-answer API (api.php?m=ask) for the 百科问答 screens.

question_list (a baike's questions, newest first, paged by count/page), qa_info (a question with the first
page of its answers), answered_list (later pages of answers), question_add and answering (posts, kept in
memory while the server runs, so they show in the next list). Seed data: data/wenda.json.
"""
import time

from server import route, json_reply, page, load, to_int
import login

SEED = load("wenda.json")
QUESTIONS = list(SEED["questions"])
ANSWERS = list(SEED["answers"])
# qa_info carries no count: its first page has the app's wenda_answer_list_per_count answers,
# answered_list then asks for page 2 with that count
FIRST_PAGE = 10
REFERERS = {"3001": "Android客户端"}


def now():
	return time.strftime("%Y-%m-%d %H:%M:%S")



def newest_first(items, time_key, id_key):
	return sorted(items, key=lambda x: (x[time_key], x[id_key]), reverse=True)


def answers_of(qid):
	return newest_first([a for a in ANSWERS if a["questionid"] == qid], "answer_time", "answer_id")


def find_question(qid):
	return next((q for q in QUESTIONS if q["id"] == qid), None)


def answer_json(a):
	return {k: a[k] for k in ("answer_id", "answer", "answer_nick", "answer_time", "accept_state", "vote_total",
		"comment_total", "referer", "sid")}


def nick_of(req):
	"""The poster's nickname: a logged-in user's own (the passport stand-in's users), else anonymous."""
	userid = req.get("userid")
	if not userid:
		return "匿名网友"
	user = login.by_id(userid)
	return user["nick"] if user else "用户" + userid


@route("/api.php", m="ask", a="question_list")
def question_list(req):
	baikeid = to_int(req.get("baikeid"))
	mine = newest_first([q for q in QUESTIONS if q["baikeid"] == baikeid], "question_time", "id")
	items = []
	for q in page(mine, req.get("page"), req.get("count")):
		answers = answers_of(q["id"])
		items.append({"id": q["id"], "question": q["question"], "usernick": q["usernick"],
			"question_time": q["question_time"], "reply_total": len(answers),
			"accept_total": sum(a["accept_state"] for a in answers), "referer": q["referer"],
			"sid": q["sid"], "tags": q["tags"]})
	total = sum(len(answers_of(q["id"])) for q in mine)
	return json_reply({"status": 1, "msg": "获取成功", "value": {"answer_total": str(total), "list": items}})


@route("/api.php", m="ask", a="qa_info")
def qa_info(req):
	q = find_question(to_int(req.get("questionid")))
	if q is None:
		return json_reply({"status": 0, "msg": "问题不存在", "value": {}})
	answers = answers_of(q["id"])
	return json_reply({"status": 1, "msg": "获取成功", "value": {
		"question": q["question"], "question_usernick": q["usernick"], "question_time": q["question_time"],
		"accept_total": sum(a["accept_state"] for a in answers), "reply_total": len(answers),
		"referer": q["referer"], "sid": q["sid"], "tags": q["tags"],
		"answerlist": [answer_json(a) for a in answers[:FIRST_PAGE]]}})


@route("/api.php", m="ask", a="answered_list")
def answered_list(req):
	q = find_question(to_int(req.get("questionid")))
	if q is None:
		return json_reply({"status": 0, "msg": "问题不存在", "value": []})
	items = page(answers_of(q["id"]), req.get("page"), req.get("count"))
	return json_reply({"status": 1, "msg": "获取成功", "value": [answer_json(a) for a in items]})


@route("/api.php", m="ask", a="question_add")
def question_add(req):
	text = (req.get("question") or "").strip()
	baikeid = to_int(req.get("baikeid"))
	if not text:
		return json_reply({"status": 0, "msg": "问题内容不能为空"})
	if baikeid == 0:
		return json_reply({"status": 0, "msg": "百科参数错误"})
	if any(q["baikeid"] == baikeid and q["question"] == text for q in QUESTIONS):
		return json_reply({"status": 0, "msg": "这个问题已经有人问过了，请不要重复提问"})
	qid = max(q["id"] for q in QUESTIONS) + 1
	QUESTIONS.append({"id": qid, "baikeid": baikeid, "question": text, "usernick": nick_of(req),
		"question_time": now(), "referer": REFERERS.get(req.get("product_code"), "网站"),
		"sid": req.get("sid") or "", "tags": req.get("tags") or ""})
	return json_reply({"status": 1, "msg": "提问成功", "value": {"id": qid}})


@route("/api.php", m="ask", a="answering")
def answering(req):
	q = find_question(to_int(req.get("questionid")))
	text = (req.get("content") or "").strip()
	if q is None:
		return json_reply({"status": 0, "msg": "问题不存在或已被删除"})
	if not text:
		return json_reply({"status": 0, "msg": "回复内容不能为空"})
	aid = max([a["answer_id"] for a in ANSWERS] or [0]) + 1
	ANSWERS.append({"answer_id": aid, "questionid": q["id"], "answer": text, "answer_nick": nick_of(req),
		"answer_time": now(), "accept_state": 0, "vote_total": 0, "comment_total": 0,
		"referer": REFERERS.get(req.get("product_code"), "网站"), "sid": req.get("sid") or ""})
	return json_reply({"status": 1, "msg": "回复成功", "value": {"answer_id": aid}})
