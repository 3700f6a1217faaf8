#!/usr/bin/env python3
"""Stand-in of the app's JSON server, for the tests and the start command.

A small working replacement of the finance server the app talks to (Python 3 standard
library only). Start it with `python3 stubs/server.py PORT`; it binds 127.0.0.1:PORT and
serves
  /app/...     every path the app calls (Url.MAIN = http://127.0.0.1:PORT/app/)
  /static/...  the banner and project pictures (Url.HOMEIMG_HEARD_URL = http://127.0.0.1:PORT/static)
  /stub/sms?phone=...  the latest SMS code sent to that phone (the stand-in's SMS outbox)
  /stub/feedback       the feedback kept so far
  /stub/fail?path=...  the next request to /app/PATH answers HTTP 503, as a server that is down
                       (with &empty=1: an empty 200 reply)
State lives in memory and is seeded at start (see seed()); every reply is computed from the
request and that state. Replies are UTF-8 and say so in Content-Type.

Seed users: demo / demo12345 (phone 13800000001, account opened, card bound, quick pay signed),
pending / pending123 (phone 13800000003, card under review, quick pay in progress), and the
old-system user olduser / old12345 (phone 13900000002) for jiaoyanOldUser / qianyi-regist.
Amounts are kept in fen (1/100 yuan), as the app's product fields are.
"""

import datetime
import json
import re
import secrets
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

OK = "00000000"
FAIL = "400"
RELOGIN = "请重新登录"

LOCK = threading.RLock()

# product status codes the app knows
RAISING = ("B025007", "B025008")
REPAYING = ("B025009", "B025010", "B025012", "B025013", "B025014", "B025015", "B025016",
            "B025017", "B025018")
DONE = ("B025011", "B025021", "B025022", "B025023")
STATUS_ORDER = ["B025008", "B025007", "B025009", "B025010", "B025012", "B025013", "B025014",
                "B025015", "B025016", "B025017", "B025018", "B025011", "B025021", "B025022",
                "B025023"]
MONTHS = "B027000"
DAYS = "B027001"


def now():
    return datetime.datetime.now().replace(microsecond=0)


def fmt_dt(d):
    return d.strftime("%Y-%m-%d %H:%M:%S")


def fmt_d(d):
    return d.strftime("%Y-%m-%d")


def yuan(fen):
    return "%.2f" % (fen / 100.0)


def add_term(start, deadline, deadline_type):
    if deadline_type == MONTHS:
        return start + datetime.timedelta(days=30 * int(deadline))
    return start + datetime.timedelta(days=int(deadline))


def interest_fen(amount, rate, deadline, deadline_type):
    per = 12.0 if deadline_type == MONTHS else 365.0
    return int(round(amount * float(rate) / 100.0 * int(deadline) / per))


def mask(name):
    return name[:2] + "***"


class State:
    def __init__(self):
        self.users = {}          # username -> user
        self.old_users = {}      # username -> old-system user
        self.sessions = {}       # token -> username
        self.reset_sessions = {}  # token -> phone (after retrieve/issmsvcod)
        self.sms = {}            # phone -> latest {code, smaTrace, kind, time}
        self.products = []       # in id order
        self.investments = []
        self.trades = []
        self.coupons = []
        self.hongbao = []
        self.tqbj = []
        self.integral = []
        self.feedback = []
        self.banners = []        # home banners, in order
        self.intros = {}         # projectId -> project details (car, description, risk rows, pictures)
        self.seq = 0

    def next_id(self, prefix):
        self.seq += 1
        return "%s%06d" % (prefix, self.seq)

    # ---- lookups ----
    def product(self, pid):
        for p in self.products:
            if p["projectId"] == pid:
                self.refresh(p)
                return p
        return None

    def refresh(self, p):
        """A coming-soon product opens once its planned time has come."""
        if p["projectStatus"] == "B025007" and now() >= p["plandate"]:
            p["projectStatus"] = "B025008"

    def user_by_phone(self, phone):
        for u in self.users.values():
            if u["phone"] == phone:
                return u
        return None

    def session_user(self, token):
        name = self.sessions.get(token)
        return self.users.get(name) if name else None


S = State()


# ---------------------------------------------------------------- seed

def new_user(username, password, phone, cust_name="", identity="", when=None):
    when = when or now()
    u = {
        "custNo": "C%06d" % (len(S.users) + 1),
        "username": username, "password": password, "phone": phone,
        "custName": cust_name, "identityCode": identity,
        "opened": False, "card": None, "quickPay": "none",
        "balance": 0, "tiyan": 1000000,
        "invitationCode": "QX%04d" % (1000 + len(S.users) * 37 % 9000),
        "usedIntegral": 0, "registered": when,
    }
    S.users[username] = u
    return u


def welcome_gifts(u, when):
    """What a newly registered user receives: coupons, a red packet and integral."""
    for money in (1000, 1000, 5000):
        S.coupons.append({"id": S.next_id("T"), "user": u["username"], "money": money,
                          "status": "unused", "date": when})
    S.hongbao.append({"user": u["username"], "awardType": "H003001", "summary": "注册红包",
                      "statusName": "未使用", "occurDate": when, "amount": 10})
    S.integral.append({"user": u["username"], "originIntegral": "注册奖励", "giveDate": when,
                       "integralNum": 100})


def trade(user, when, kind, summary, fen):
    S.trades.append({"user": user, "date": when, "kind": kind, "summary": summary, "fen": fen})


def record_investment(p, amount, when, user=None, name=None, rate=None, deadline=None,
                      paid=None, coupon=0, experience=False):
    inv = {
        "id": S.next_id("I"), "user": user, "name": name or mask(user or "anon"),
        "projectId": p["projectId"], "amount": amount,
        "paid": amount if paid is None else paid, "coupon": coupon,
        "rate": float(p["rate"] if rate is None else rate),
        "deadline": int(p["deadline"] if deadline is None else deadline),
        "deadlineType": p["deadlineType"], "date": when, "experience": experience,
    }
    S.investments.append(inv)
    p["rAmountSum"] += amount
    return inv


PRODUCTS = [
    # id, name, pType, pSubtyp, status, amount yuan, raised share, rate, deadline, type,
    # min yuan, max yuan, method, tiexi
    ("P1001", "商票通A01", "B028000", "B017001", "B025008", 200000, 0.35, 9, 6, MONTHS, 100, 50000, "B005003", "1"),
    ("P1002", "优选U计划01", "B028003", "B017001", "B025008", 500000, 0.28, 8, 3, MONTHS, 100, 100000, "B005003", ""),
    ("P1003", "新手标N01", "B028000", "B017002", "B025008", 100000, 0.12, 12, 30, DAYS, 100, 10000, "B005003", "1"),
    ("P1004", "行车宝C01", "B028001", "B017001", "B025008", 300000, 0.45, 10, 3, MONTHS, 100, 50000, "B005001", ""),
    ("P1005", "行者宝X01", "B028002", "B017001", "B025008", 150000, 0.20, 8, 90, DAYS, 100, 30000, "B005004", ""),
    ("P1006", "体验标T01", "B028000", "B017003", "B025008", 5000000, 0.05, 10, 3, DAYS, 100, 10000, "B005003", ""),
    ("P1007", "商票通A02", "B028000", "B017001", "B025007", 200000, 0.0, 9, 6, MONTHS, 100, 50000, "B005003", "1"),
    ("P1008", "优选U计划02", "B028003", "B017001", "B025007", 500000, 0.0, 8, 3, MONTHS, 100, 100000, "B005003", ""),
    ("P1009", "行车宝C02", "B028001", "B017001", "B025009", 100000, 1.0, 10, 3, MONTHS, 100, 50000, "B005001", ""),
    ("P1010", "优选U计划03", "B028003", "B017001", "B025009", 300000, 1.0, 8, 3, MONTHS, 100, 100000, "B005003", ""),
    ("P1011", "商票通A03", "B028000", "B017001", "B025010", 100000, 1.0, 9, 6, MONTHS, 100, 50000, "B005003", "1"),
    ("P1012", "行者宝X02", "B028002", "B017001", "B025013", 80000, 1.0, 8, 60, DAYS, 100, 30000, "B005002", ""),
    ("P1013", "优选U计划04", "B028003", "B017001", "B025012", 200000, 1.0, 8, 6, MONTHS, 100, 100000, "B005003", ""),
    ("P1014", "行车宝C03", "B028001", "B017001", "B025011", 60000, 1.0, 10, 1, MONTHS, 100, 50000, "B005001", ""),
    ("P1015", "商票通A04", "B028000", "B017001", "B025021", 95000, 1.0, 9, 3, MONTHS, 100, 50000, "B005003", "1"),
    ("P1016", "行者宝X03", "B028002", "B017001", "B025022", 70000, 1.0, 8, 30, DAYS, 100, 30000, "B005004", ""),
]

U_OPTIONS = [  # lOptnum, rate, months, method
    (1, 8.0, 3, "B005003"), (2, 9.5, 6, "B005003"), (3, 11.0, 12, "B005001"),
]
U_CHECKED = {"P1002": 2}  # lOptnum of the option marked checked; other U products check their first

BORROWERS = {  # projectId: borrower, what the loan is for
    "P1001": ("上海华鑫贸易有限公司", "采购钢材原料"), "P1002": ("优选组合：商票与车贷项目", "分散投资于平台优质项目"),
    "P1003": ("苏州恒远电子有限公司", "支付电子元件货款"), "P1004": ("个体运输户陈先生", "车辆周转，以奔驰E300L抵押"),
    "P1005": ("个人借款人刘女士", "家庭装修"), "P1006": ("平台体验项目", "新手体验，不对外借款"),
    "P1007": ("杭州鼎盛纺织有限公司", "采购棉纱原料"), "P1008": ("优选组合：新手与商票项目", "分散投资于平台优质项目"),
    "P1009": ("个体物流户赵先生", "经营周转，以大众帕萨特抵押"), "P1010": ("优选组合：车贷与消费项目", "分散投资于平台优质项目"),
    "P1011": ("宁波海通五金有限公司", "支付五金配件货款"), "P1012": ("个人借款人孙先生", "购买家电"),
    "P1013": ("优选组合：商票项目", "分散投资于平台优质项目"), "P1014": ("个体司机周先生", "经营周转，以丰田卡罗拉抵押"),
    "P1015": ("无锡新材化工有限公司", "采购化工原料"), "P1016": ("个人借款人吴女士", "教育培训"),
}
CARS = {  # car products: model, plate, bought, mileage, market price and assessed price (10k yuan)
    "P1004": ("奔驰E300L 2.0T", "沪A·52318", "2019-05-12", "46000公里", 52.0, 45.0),
    "P1009": ("大众帕萨特 2.0T", "沪B·70921", "2020-03-08", "31000公里", 22.5, 16.0),
    "P1014": ("丰田卡罗拉 1.2T", "苏E·33107", "2018-11-20", "68000公里", 12.8, 9.0),
}
RISK = {  # pType: where the repayment comes from, the measures taken
    "B028000": ("到期商业承兑汇票兑付", "商票质押、承兑企业资信审核、资金专户监管"),
    "B028001": ("借款人经营收入", "车辆抵押登记、GPS全程监控、逾期30日内处置车辆"),
    "B028002": ("借款人工资收入", "征信审核、收入证明核实、分期还款"),
    "B028003": ("组合内各项目的回款", "小额分散、单项目限额、风险准备金"),
}
BANNER_COLOURS = [((33, 120, 200), (90, 170, 240)), ((230, 120, 30), (250, 180, 90)),
                  ((40, 160, 90), (110, 210, 150)), ((150, 60, 170), (200, 130, 220))]


def seed_intro(p):
    """The project details the app shows under 'more': car, description, risk rows, pictures."""
    pid, ptype = p["projectId"], p["pType"]
    borrower, purpose = BORROWERS[pid]
    repay, measures = RISK[ptype]
    groups = (["车辆照片", "证件资料"] if ptype == "B028001" else
              ["企业资料", "项目图片"] if ptype == "B028003" else
              ["企业资料", "抵押物照片", "合同文件"])
    pics = [{"lPath1": "/project/%s_%d.png" % (pid, 2 * i + k + 1), "lDes": "%s%d" % (g, k + 1), "lDstyp": g}
            for i, g in enumerate(groups) for k in range(2)]
    intro = {
        "prudt20": {"pType": "/video/%s.mp4" % pid,
                    "sIndrtd": "%s：%s，借款人%s，借款用于%s。" % (p["pName"], p["pBaseName"], borrower, purpose)},
        "prudt40": [{"lDstypName": "借款人" if ptype in ("B028001", "B028002") else "借款企业", "lDsinfo": borrower},
                    {"lDstypName": "资金用途", "lDsinfo": purpose},
                    {"lDstypName": "还款来源", "lDsinfo": repay},
                    {"lDstypName": "风控措施", "lDsinfo": measures}],
        "prudt60": pics,
    }
    if pid in CARS:
        model, plate, bought, mileage, market, assessed = CARS[pid]
        intro["prudt11"] = {
            "carVersion": model, "plateNum": plate, "buyDate": bought, "mileage": mileage,
            "marketPrice": "%.1f万元" % market, "assessmentPrice": "%.1f万元" % assessed,
            "pledge": "车辆抵押登记", "pledgeRate": "%d%%" % round(p["amount"] / 100.0 / (assessed * 100)),
            "regulation": "借款期内车辆正常营运，GPS全程监控",
            "expectedProcessing": "逾期30日内处置车辆，优先偿还投资人本息",
        }
    S.intros[pid] = intro


FAKE_INVESTORS = ["wang***", "li***", "zhao***", "qian***", "sun***", "zhou***", "wu***", "zheng***"]


def seed():
    t0 = now()
    for i, row in enumerate(PRODUCTS):
        (pid, name, ptype, sub, status, amount, share, rate, deadline, dtype,
         lo, hi, method, tiexi) = row
        if status == "B025007":
            plan = t0 + datetime.timedelta(days=1 + i % 2, hours=3)
        else:
            plan = t0 - datetime.timedelta(days=20 + 7 * i)
        p = {
            "projectId": pid, "pName": name, "pType": ptype, "pSubtyp": sub,
            "projectStatus": status, "amount": amount * 100, "rAmountSum": 0,
            "rate": rate, "deadline": str(deadline), "deadlineType": dtype,
            "pAmntllmt": lo * 100, "pAmntulmt": hi * 100, "method": method,
            "tiexiRatio": tiexi, "plandate": plan, "touziRenci": 100,
            "sName": "qualabex%02d" % (i + 1),
            "pBaseName": {"B028000": "商业承兑汇票质押", "B028001": "车辆抵押借款",
                          "B028002": "个人消费借款", "B028003": "优选组合计划"}[ptype],
            "options": [dict(lOptnum=o[0], rate=o[1], deadline=str(o[2]), lMethod=o[3])
                        for o in U_OPTIONS] if ptype == "B028003" else [],
            "share": share,
        }
        if ptype == "B028003":
            p["deadline"] = str(U_OPTIONS[0][2])
        S.products.append(p)
        seed_intro(p)
    S.banners = [{"bIcon": "/banner/banner%d.png" % (k + 1), "colours": c} for k, c in enumerate(BANNER_COLOURS)]

    demo = new_user("demo", "demo12345", "13800000001", "张三", "110101199001011234",
                    when=t0 - datetime.timedelta(days=90))
    demo.update(opened=True, quickPay="signed",
                card={"cardId": "6222020200112233445", "cardStatus": "C113002"})
    demo["invitationCode"] = "QXDEMO"
    demo["usedIntegral"] = 300
    pend = new_user("pending", "pending123", "13800000003", "李四", "310101198505052345",
                    when=t0 - datetime.timedelta(days=10))
    pend.update(opened=True, quickPay="pending",
                card={"cardId": "6228480011223344556", "cardStatus": "C113001"})
    pend["balance"] = 100000
    trade("pending", t0 - datetime.timedelta(days=9), "充值", "充值", 100000)
    welcome_gifts(pend, pend["registered"])

    S.old_users["olduser"] = {"username": "olduser", "password": "old12345",
                              "phone": "13900000002", "custName": "王五",
                              "identityCode": "440101197803036789", "balance": 120000,
                              "migrated": False}

    # demo's money: two recharges, twelve investments, repayments, one withdrawal
    trade("demo", t0 - datetime.timedelta(days=150), "充值", "快捷充值", 10000000)
    trade("demo", t0 - datetime.timedelta(days=100), "充值", "快捷充值", 5000000)
    demo["balance"] = 15000000
    demo_buys = [("P1001", 10000, None), ("P1001", 5000, None), ("P1002", 20000, 2),
                 ("P1004", 3000, None), ("P1009", 15000, None), ("P1010", 8000, 1),
                 ("P1011", 12000, None), ("P1012", 6000, None), ("P1013", 10000, 3),
                 ("P1014", 5000, None), ("P1015", 7000, None), ("P1016", 4000, None)]
    for k, (pid, amt, opt) in enumerate(demo_buys):
        p = S.product(pid)
        when = p["plandate"] + datetime.timedelta(hours=1 + k)
        rate = deadline = None
        if opt:
            o = p["options"][opt - 1]
            rate, deadline = o["rate"], o["deadline"]
        inv = record_investment(p, amt * 100, when, user="demo", rate=rate, deadline=deadline)
        demo["balance"] -= amt * 100
        trade("demo", when, "投资", "投资-" + p["pName"], -amt * 100)
        S.integral.append({"user": "demo", "originIntegral": "投资奖励-" + p["pName"],
                           "giveDate": when, "integralNum": amt // 100})
        if p["projectStatus"] in DONE:
            back = inv["amount"] + interest_fen(inv["amount"], inv["rate"], inv["deadline"],
                                                inv["deadlineType"])
            demo["balance"] += back
            paid_on = min(add_term(when, inv["deadline"], inv["deadlineType"]) + datetime.timedelta(days=1),
                          t0 - datetime.timedelta(days=1))
            trade("demo", paid_on, "回款", "回款-" + p["pName"], back)
    trade("demo", t0 - datetime.timedelta(days=5), "提现", "提现", -200000)
    demo["balance"] -= 200000
    S.integral.append({"user": "demo", "originIntegral": "注册奖励",
                       "giveDate": demo["registered"], "integralNum": 100})
    S.integral.append({"user": "demo", "originIntegral": "活动奖励", "giveDate": t0 - datetime.timedelta(days=30), "integralNum": 200})
    S.integral.append({"user": "demo", "originIntegral": "签到奖励", "giveDate": t0 - datetime.timedelta(days=2), "integralNum": 20})

    # other investors fill each product up to its raised share
    for p in S.products:
        target = int(p["amount"] * p.pop("share"))
        unit = p["pAmntllmt"]
        k = 0
        while p["rAmountSum"] < target:
            left = target - p["rAmountSum"]
            part = min(left, max(unit, (target // 5) // unit * unit))
            if k >= 7:
                part = left
            when = p["plandate"] + datetime.timedelta(hours=2 + 5 * k)
            record_investment(p, part, when, name=FAKE_INVESTORS[k % len(FAKE_INVESTORS)],
                              rate=p["options"][0]["rate"] if p["options"] else None)
            k += 1

    # demo's coupons, red packets and privilege principal
    for money, status in ((1000, "unused"), (1000, "unused"), (1000, "unused"), (5000, "unused"),
                          (5000, "unused"), (10000, "unused"), (1000, "used"), (1000, "used")):
        S.coupons.append({"id": S.next_id("T"), "user": "demo", "money": money, "status": status,
                          "date": t0 - datetime.timedelta(days=60)})
    for k in range(12):
        S.hongbao.append({"user": "demo", "awardType": "H003001", "summary": "投资返现红包%d" % (k + 1),
                          "statusName": ("已使用", "未使用", "已过期")[k % 3],
                          "occurDate": t0 - datetime.timedelta(days=3 * k + 1),
                          "amount": 5 + k})
    for k in range(3):
        S.hongbao.append({"user": "demo", "awardType": "H003002", "summary": "高级投资红包%d" % (k + 1),
                          "statusName": ("未使用", "已使用", "已使用")[k],
                          "occurDate": t0 - datetime.timedelta(days=10 * k + 2),
                          "amount": 50 + 25 * k})
    names = [p["pName"] for p in S.products]
    for k in range(12):
        start = t0 - datetime.timedelta(days=4 * k + 3)
        S.tqbj.append({"user": "demo", "instructions": "特权本金收益", "typeName": names[k % len(names)],
                       "money": 10 * (k + 1), "startDate": start,
                       "endDate": start + datetime.timedelta(days=30)})


# ---------------------------------------------------------------- pictures

def png(width, height, rgb, band):
    def chunk(kind, data):
        c = struct.pack(">I", len(data)) + kind + data
        return c + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    plain = bytes(rgb) * width
    lit = bytes(band) * width
    rows = []
    for y in range(height):
        line = lit if height // 3 <= y < 2 * height // 3 else plain
        if y % 16 == 0:
            line = bytes((255, 255, 255)) * width
        rows.append(b"\x00" + line)
    raw = b"".join(rows)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


IMAGES = {}


def image(path):
    """Bytes of a known picture under /static, made on first use."""
    if path in IMAGES:
        return IMAGES[path]
    banner = next((b for b in S.banners if b["bIcon"] == path), None)
    if banner:
        IMAGES[path] = png(360, 150, *banner["colours"])
        return IMAGES[path]
    m = re.fullmatch(r"/project/(P\d{4})_([1-6])\.png", path)
    if m and S.product(m.group(1)):
        h = zlib.crc32(path.encode())
        c = (60 + h % 150, 60 + (h >> 8) % 150, 60 + (h >> 16) % 150)
        IMAGES[path] = png(200, 150, c, tuple(min(255, v + 60) for v in c))
        return IMAGES[path]
    return None


# ---------------------------------------------------------------- replies

class Reply:
    def __init__(self, body=b"", ctype="application/json;charset=UTF-8", code=200, cookie=None):
        self.body, self.ctype, self.code, self.cookie = body, ctype, code, cookie


def js(obj, cookie=None):
    return Reply(json.dumps(obj, ensure_ascii=False).encode("utf-8"), cookie=cookie)


def fail(message, **extra):
    d = {"status": FAIL, "message": message}
    d.update(extra)
    return js(d)


def ok(message="成功", **extra):
    d = {"status": OK, "message": message}
    d.update(extra)
    return js(d)


def relogin(**extra):
    return fail(RELOGIN, **extra)


def empty():
    return Reply(b"")


def html(title, lines, status):
    body = "".join("<p>%s</p>" % line for line in lines)
    doc = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
           "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
           "<title>%s</title></head><body><h3>%s</h3>%s%s</body></html>") % (title, title, body, (
               "<p id=\"status\" data-status=\"%s\" style=\"display:none\">%s</p>" % (status, status)
               if status else ""))
    return Reply(doc.encode("utf-8"), ctype="text/html;charset=UTF-8")


def page_of(items, params, default_rows=10):
    rows = as_int(params.get("rows"), default_rows) or default_rows
    page = max(as_int(params.get("page"), 1), 1)
    return items[(page - 1) * rows: page * rows]


def newest_first(items, key):
    """Newest first; of two at the same second the one recorded later comes first."""
    return [x for _, x in sorted(enumerate(items), key=lambda e: (e[1][key], e[0]), reverse=True)]


def as_int(v, default):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return default


def parse_fen(text):
    """Yuan as the app writes it into a URL ("100", "12.5", "1.2345678E7") -> fen, or None."""
    try:
        v = float(str(text).strip())
    except (TypeError, ValueError):
        return None
    if v != v or v <= 0 or v > 1e9:
        return None
    return int(round(v * 100))


# ---------------------------------------------------------------- product views

def status_rank(p):
    s = p["projectStatus"]
    return STATUS_ORDER.index(s) if s in STATUS_ORDER else len(STATUS_ORDER)


def list_row(p):
    if p["options"]:
        rates = [o["rate"] for o in p["options"]]
        terms = [o["deadline"] for o in p["options"]]
        min_rate, max_rate, min_t, max_t = str(min(rates)), str(max(rates)), terms[0], terms[-1]
    else:
        min_rate = max_rate = str(float(p["rate"]))
        min_t = max_t = p["deadline"]
    return {
        "projectId": p["projectId"], "pName": p["pName"], "pType": p["pType"],
        "pSubtyp": p["pSubtyp"], "projectStatus": p["projectStatus"], "amount": p["amount"],
        "rAmountSum": p["rAmountSum"], "rate": p["rate"], "minRate": min_rate,
        "maxRate": max_rate, "deadline": p["deadline"], "deadlineType": p["deadlineType"],
        "minDeadLine": min_t, "maxDeadLine": max_t, "method": p["method"],
        "pPlandate": fmt_dt(p["plandate"]), "tiexiRatio": p["tiexiRatio"],
    }


def filtered_products(params):
    def wanted(key):
        v = (params.get(key) or "").strip()
        return set(x.strip() for x in v.split(",") if x.strip()) or None
    types, subs, stats = wanted("pTypes"), wanted("pSubtyps"), wanted("projectStatuss")
    out = []
    for p in S.products:
        S.refresh(p)
        if types and p["pType"] not in types:
            continue
        if subs and p["pSubtyp"] not in subs:
            continue
        if stats and p["projectStatus"] not in stats:
            continue
        out.append(p)
    return sorted(out, key=lambda p: (status_rank(p), p["projectId"]))


def checked_option(p):
    if not p["options"]:
        return None
    n = U_CHECKED.get(p["projectId"], 1)
    return next(o for o in p["options"] if o["lOptnum"] == n)


def detail_model(p):
    opt = checked_option(p)
    return {
        "projectId": p["projectId"], "pName": p["pName"], "sName": p["sName"],
        "rAmountSum": p["rAmountSum"], "amount": p["amount"],
        "rate": int(opt["rate"]) if opt else p["rate"],
        "pAmntllmt": p["pAmntllmt"], "pAmntulmt": p["pAmntulmt"], "deadline": p["deadline"],
        "pBaseName": p["pBaseName"], "projectStatus": p["projectStatus"],
        "deadlineType": p["deadlineType"], "pPlandate": fmt_dt(p["plandate"]),
        "tiexiRatio": p["tiexiRatio"], "pType": p["pType"], "pSubtyp": p["pSubtyp"],
    }


def full_date(p):
    """When the product filled up (last investment), or None while it is raising."""
    if p["projectStatus"] in RAISING:
        return None
    dates = [i["date"] for i in S.investments if i["projectId"] == p["projectId"]]
    return max(dates) if dates else p["plandate"]


# ---------------------------------------------------------------- money views

def user_investments(u):
    return [i for i in S.investments if i["user"] == u["username"]]


def wallet(u):
    frozen = corpus = proceeds = lucre = 0
    for inv in user_investments(u):
        st = S.product(inv["projectId"])["projectStatus"]
        gain = interest_fen(inv["amount"], inv["rate"], inv["deadline"], inv["deadlineType"])
        principal = 0 if inv["experience"] else inv["amount"]
        if st in RAISING:
            frozen += principal
            proceeds += gain
        elif st in DONE:
            lucre += gain
        else:
            corpus += principal
            proceeds += gain
    total = u["balance"] + frozen + corpus + proceeds
    return {"status": OK, "balance": yuan(u["balance"]), "frozen": yuan(frozen),
            "collectcorpus": yuan(corpus), "collectproceeds": yuan(proceeds),
            "lucreTotal": yuan(lucre), "totalAssets": yuan(total)}


def unused_coupons(u):
    return [c for c in S.coupons if c["user"] == u["username"] and c["status"] == "unused"]


def coupon_groups(u):
    groups = {}
    for c in unused_coupons(u):
        groups[c["money"]] = groups.get(c["money"], 0) + 1
    return [{"money": m, "count": groups[m]} for m in sorted(groups)]


def rank(total):
    level = 0
    for k, floor in enumerate((0, 500, 2000, 5000, 10000, 50000)):
        if total >= floor:
            level = k
    return "VIP%d" % level


BASE_NUM = 1000          # yuan: from this amount on coupons (privilege principal) apply
BASE_NUM_PROP = "0.01"   # privilege principal per invested yuan


def privilege_cap(amount_yuan):
    prop = float(BASE_NUM_PROP)
    if amount_yuan < 10000:
        return int((amount_yuan // 1000) * 1000 * prop)
    return int((amount_yuan // 10000) * 10 * 1000 * prop)


# ---------------------------------------------------------------- accounts

def h_login(rq):
    name, pw = rq.p("username"), rq.p("password")
    token = secrets.token_hex(16)
    cookie = "JSESSIONID=%s; Path=/" % token
    u = S.users.get(name)
    if u is None:
        return js({"status": "error", "message": "用户名不存在", "parameter": {"username": "false"}})
    if u["password"] != pw:
        return js({"status": "error", "message": "密码错误", "parameter": {"username": "true"}})
    S.sessions[token] = u["username"]
    return js({"status": "success", "message": "登录成功", "parameter": {"username": "true"}},
              cookie=cookie)


def h_jiaoyan_old(rq):
    old = S.old_users.get(rq.p("userName"))
    if old is None or old["migrated"] or old["password"] != rq.p("pwd"):
        return fail("用户名或密码错误")
    return ok("老用户验证通过")


def open_account(u, cust_name, identity):
    """Real-name account opening; returns an error text or None."""
    if u["opened"]:
        return "您已开户，无需重复开户"
    if not cust_name.strip():
        return "请输入正确姓名"
    if not re.fullmatch(r"\d{17}[\dXx]|\d{15}", identity.strip()):
        return "身份证号格式不正确"
    u.update(custName=cust_name.strip(), identityCode=identity.strip().upper(), opened=True)
    return None


def h_qianyi(rq):
    name, pw = rq.p("userName"), rq.p("pwd")
    cust, ident = rq.p("custName"), rq.p("identityCode")
    form = "custName" in rq.params or "identityCode" in rq.params  # OpenAccount sends both, login neither
    old = S.old_users.get(name)
    if old is None or old["password"] != pw:
        return fail("用户名或密码错误")
    if not old["migrated"]:
        if name in S.users:
            return fail("用户名已被占用")
        t = now()
        u = new_user(name, pw, old["phone"], old["custName"], old["identityCode"], when=t)
        u["balance"] = old["balance"]
        trade(name, t, "迁移", "旧系统余额转入", old["balance"])
        welcome_gifts(u, t)
        old["migrated"] = True
        if not form:
            return ok("迁移成功，请完成开户")
    u = S.users[name]
    if not form:
        return fail("该用户已迁移，请直接登录")
    err = open_account(u, cust, ident)
    if err:
        return fail(err)
    return ok("开户成功，请登录")


def h_is_old(rq):
    old = S.old_users.get(rq.p("userName"))
    if old and not old["migrated"]:
        return fail("该用户为老系统用户，请直接登录")
    return ok("不是老系统用户")


def h_name_exist(rq):
    name = rq.p("userName")
    if not name.strip():
        return fail("用户名不能为空")
    if name in S.users:
        return fail("该用户名已被注册")
    return ok("用户名可用")


def phone_taken(phone):
    return S.user_by_phone(phone) is not None or any(
        o["phone"] == phone and not o["migrated"] for o in S.old_users.values())


def h_phone_exist(rq):
    phone = rq.p("phone")
    if not re.fullmatch(r"1\d{10}", phone):
        return fail("请输入正确手机号")
    if phone_taken(phone):
        return fail("该手机号已被注册")
    return ok("手机号可用")


def send_sms(phone, kind):
    code = "%06d" % secrets.randbelow(1000000)
    trace = secrets.token_hex(8)
    S.sms[phone] = {"phone": phone, "code": code, "smaTrace": trace, "kind": kind,
                    "time": fmt_dt(now())}
    print("SMS to %s: %s (%s, trace %s)" % (phone, code, kind, trace), flush=True)
    return trace


def h_regist_sms(rq):
    phone = rq.p("phone")
    if not re.fullmatch(r"1\d{10}", phone):
        return fail("请输入正确手机号")
    if phone_taken(phone):
        return fail("该手机号已被注册")
    return ok("验证码已发送", smaTrace=send_sms(phone, "regist"))


def h_pwdreset_sms(rq):
    phone = rq.p("phone")
    if S.user_by_phone(phone) is None:
        return fail("该手机号未注册")
    return ok("验证码已发送", smaTrace=send_sms(phone, "pwdreset"))


def sms_matches(phone, code, trace, kind):
    s = S.sms.get(phone)
    return (s is not None and s["kind"] == kind and code.strip() == s["code"]
            and (not trace or trace in ("null", s["smaTrace"])))


def h_regist(rq):
    name, phone, pw = rq.p("userName"), rq.p("phone"), rq.p("pwd")
    if not name.strip():
        return fail("用户名不能为空")
    if name in S.users or (name in S.old_users and not S.old_users[name]["migrated"]):
        return fail("该用户名已被注册")
    if phone_taken(phone):
        return fail("该手机号已被注册")
    if not sms_matches(phone, rq.p("smsCode"), rq.p("smsTrace"), "regist"):
        return fail("验证码不能正确")
    if len(pw) < 8:
        return fail("密码必须大于等于8位")
    del S.sms[phone]
    t = now()
    u = new_user(name, pw, phone, rq.p("custName"), rq.p("identityCode"), when=t)
    u["invitedBy"] = rq.p("invitationCode")
    welcome_gifts(u, t)
    return ok("注册成功")


def h_reset_exist_phone(rq):
    if S.user_by_phone(rq.p("phone")) is None:
        return fail("该手机号未注册")
    return ok("手机号已注册")


def h_issmsvcod(rq):
    phone = rq.p("phone")
    code = rq.p("smsCode")
    trace = rq.p("smsTrace")
    if S.user_by_phone(phone) is None:
        return fail("该手机号未注册")
    if not sms_matches(phone, code, trace, "pwdreset"):
        return fail("验证码不正确")
    del S.sms[phone]
    token = secrets.token_hex(16)
    S.reset_sessions[token] = phone
    return js({"status": OK, "message": "验证成功"}, cookie="JSESSIONID=%s; Path=/" % token)


def h_reset_pwd(rq):
    phone = S.reset_sessions.get(rq.token)
    pw = rq.p("pwd")
    if phone is None:
        return fail("请重新获取验证码")
    if len(pw) < 8:
        return fail("密码必须大于等于8位")
    S.user_by_phone(phone)["password"] = pw
    del S.reset_sessions[rq.token]
    return ok("密码重置成功")


def h_is_open(rq):
    u = rq.user
    if u is None:
        return empty()
    return js({"status": OK, "message": "true" if u["opened"] else "false"})


def h_open_account(rq):
    u = rq.user
    if u is None:
        return relogin()
    err = open_account(u, rq.p("custName"), rq.p("identityCode"))
    if err:
        return fail(err)
    return js({"status": OK, "message": OK})


# ---------------------------------------------------------------- products

def h_banners(rq):
    return js({"status": OK, "rows": [{"bIcon": b["bIcon"]} for b in S.banners]})


def h_recommend(rq):
    rows = page_of(filtered_products(rq.params), rq.params, 3)
    return js({"status": OK, "model": [list_row(p) for p in rows]})


def h_product_list(rq):
    items = filtered_products(rq.params)
    rows = page_of(items, rq.params, 5)
    return js({"status": OK, "total": len(items), "rows": [list_row(p) for p in rows]})


def h_product_detail(rq):
    p = S.product(rq.p("projectId"))
    if p is None:
        return fail("项目不存在", model=[], prudtCR=[])
    opt = checked_option(p)
    full = full_date(p)
    start = (full or now()) + datetime.timedelta(days=1)
    cr = [{"rate": o["rate"], "lMethod": o["lMethod"], "lOptnum": o["lOptnum"],
           "deadline": o["deadline"], "isCheck": "1" if o is opt else "0"} for o in p["options"]]
    return js({"status": OK, "model": [detail_model(p)],
               "interestSetDate": fmt_d(start) if full else "满标次日起息",
               "latePaymentDate": fmt_d(add_term(start, p["deadline"], p["deadlineType"])),
               "prudtCR": cr})


def h_introduce(rq):
    p = S.product(rq.p("projectId"))
    if p is None:
        return fail("项目不存在")
    return js(dict(S.intros[p["projectId"]], status=OK))


def h_investors(rq):
    p = S.product(rq.p("projectId"))
    if p is None:
        return fail("项目不存在", invest=[])
    rows = newest_first([i for i in S.investments if i["projectId"] == p["projectId"]], "date")
    return js({"status": OK, "invest": [{"cUsername": i["name"], "investDate": fmt_dt(i["date"]),
                                         "investMoney": yuan(i["amount"])} for i in rows]})


def h_invest_detail(rq):
    u = rq.user
    if u is None:
        return relogin()
    p = S.product(rq.p("projectId"))
    if p is None:
        return fail("项目不存在")
    opt = checked_option(p)
    # an experience product (B017003) is paid with experience money, so that is the balance it shows
    balance = (u["tiyan"] if p["pSubtyp"] == "B017003" else u["balance"]) / 100.0
    return js({
        "status": OK, "balance": balance, "baseNum": BASE_NUM, "baseNumProp": BASE_NUM_PROP,
        "prudt20": {"projectId": p["projectId"], "pName": p["pName"], "pType": p["pType"],
                    "pSubtyp": p["pSubtyp"], "pAmntllmt": p["pAmntllmt"],
                    "pAmntulmt": p["pAmntulmt"], "amount": p["amount"],
                    "rAmountSum": p["rAmountSum"], "touziRenci": p["touziRenci"],
                    "rate": int(opt["rate"]) if opt else p["rate"],
                    "deadline": int(opt["deadline"]) if opt else int(p["deadline"]),
                    "projectStatus": p["projectStatus"]},
        "touzijuan10s": coupon_groups(u),
    })


def buy_check(p, amount, u_plan):
    """Common checks of a buy; returns an error text or None."""
    if p["projectStatus"] != "B025008":
        return "该项目当前不可投资"
    left = p["amount"] - p["rAmountSum"]
    if left <= 0:
        return "该项目已投满"
    if amount is None or amount <= 0:
        return "投资金额不正确"
    if amount % p["pAmntllmt"] != 0:
        return "投资金额须为%s元的整数倍" % (p["pAmntllmt"] // 100)
    if amount > left:
        return "投资金额超过剩余可投金额%s元" % yuan(left)
    if not u_plan and amount > p["pAmntulmt"]:
        return "投资金额超过单笔上限%s元" % (p["pAmntulmt"] // 100)
    return None


def after_buy(u, p, inv, pay):
    t = inv["date"]
    if pay:
        trade(u["username"], t, "投资", "投资-" + p["pName"], -pay)
    if inv["amount"] >= 10000:
        S.integral.append({"user": u["username"], "originIntegral": "投资奖励-" + p["pName"],
                           "giveDate": t, "integralNum": inv["amount"] // 10000})
    if p["rAmountSum"] >= p["amount"]:
        p["projectStatus"] = "B025009"


def h_buy_tiyan(rq):
    u = rq.user
    if u is None:
        return relogin()
    p = S.product(rq.p("projectId"))
    if p is None:
        return fail("项目不存在")
    if p["pSubtyp"] != "B017003":
        return fail("该项目不是体验标")
    amount = as_int(rq.p("amount"), None)
    err = buy_check(p, amount, False)
    if err:
        return fail(err)
    if amount > u["tiyan"]:
        return fail("体验金不足，可用体验金%s元" % yuan(u["tiyan"]))
    u["tiyan"] -= amount
    inv = record_investment(p, amount, now(), user=u["username"], experience=True)
    after_buy(u, p, inv, 0)
    return ok("体验成功，投资体验金%s元" % yuan(amount))


def parse_coupons(text):
    """",1000:2,5000:1" (dataString) -> {1000: 2, 5000: 1}; zero counts dropped."""
    out = {}
    for part in (text or "").replace(" ", "").split(","):
        if ":" in part:
            face, count = part.split(":", 1)
            f, c = as_int(face, None), as_int(count, None)
            if f and c and c > 0:
                out[f] = out.get(f, 0) + c
    return out


def h_project_buy(rq):
    u = rq.user
    if u is None:
        return html("请先登录", ["登录已失效，请重新登录后再投资。"], FAIL)
    p = S.product(rq.p("projectId"))
    if p is None:
        return html("投资失败", ["项目不存在。"], FAIL)
    if p["pSubtyp"] == "B017003":
        return html("投资失败", ["体验标请使用体验金投资。"], FAIL)
    amount = as_int(rq.p("amount"), None)
    u_plan = p["pType"] == "B028003"
    err = buy_check(p, amount, u_plan)
    if err:
        return html("投资失败", [err], FAIL)
    rate = deadline = None
    if u_plan:
        opt = next((o for o in p["options"] if str(o["lOptnum"]) == rq.p("lOptnum")), None)
        if opt is None:
            return html("投资失败", ["请选择U计划期限。"], FAIL)
        rate, deadline = opt["rate"], opt["deadline"]
    chosen = parse_coupons(rq.p("dataString") or rq.p("dataJson"))
    deduction = 0
    used = []
    if chosen:
        amount_yuan = amount // 100
        if amount_yuan < BASE_NUM:
            return html("投资失败", ["投资金额满%d元方可使用投资券。" % BASE_NUM], FAIL)
        have = unused_coupons(u)
        face_sum = 0
        for face, count in sorted(chosen.items()):
            mine = [c for c in have if c["money"] == face]
            if len(mine) < count:
                return html("投资失败", ["面值%s元的投资券不足%d张。" % (yuan(face), count)], FAIL)
            used += mine[:count]
            face_sum += count * face // 100
        deduction = min(face_sum, privilege_cap(amount_yuan)) * 100
    pay = amount - deduction
    if pay > u["balance"]:
        return html("投资失败", ["账户余额不足，可用余额%s元。" % yuan(u["balance"])], FAIL)
    t = now()
    u["balance"] -= pay
    for c in used:
        c["status"] = "used"
    inv = record_investment(p, amount, t, user=u["username"], rate=rate, deadline=deadline,
                            paid=pay, coupon=deduction)
    if deduction:
        S.tqbj.append({"user": u["username"], "instructions": "投资券抵扣特权本金",
                       "typeName": p["pName"], "money": deduction // 100, "startDate": t,
                       "endDate": add_term(t, inv["deadline"], inv["deadlineType"])})
    after_buy(u, p, inv, pay)
    lines = ["项目：%s" % p["pName"], "投资金额：%s元" % yuan(amount)]
    if deduction:
        lines.append("投资券抵扣：%s元（使用%d张）" % (yuan(deduction), len(used)))
    lines += ["实际支付：%s元" % yuan(pay), "账户余额：%s元" % yuan(u["balance"])]
    return html("投资成功", lines, OK)


# ---------------------------------------------------------------- wallet

def h_wallet(rq):
    if rq.user is None:
        return relogin()
    return js(wallet(rq.user))


def card_model(u):
    c = u["card"]
    if not c:
        return ""
    return {"accountName": u["custName"], "cardId": c["cardId"], "cardStatus": c["cardStatus"]}


def h_bank_card(rq):
    if rq.user is None:
        return relogin()
    return js({"status": OK, "message": "成功", "model": card_model(rq.user)})


def h_quick_pay_state(rq):
    u = rq.user
    if u is None:
        return relogin()
    if not u["card"]:
        code, msg = "3", "未绑定银行卡"
    elif u["quickPay"] == "pending":
        code, msg = "4", "快捷支付签约受理中"
    elif u["quickPay"] != "signed":
        code, msg = "0", "未签订快捷支付协议"
    else:
        code, msg = "1", "已签订快捷支付协议"
    return js({"status": OK, "code": code, "message": msg})


def h_sign_quick_pay(rq):
    u = rq.user
    if u is None:
        return html("请先登录", ["登录已失效，请重新登录。"], FAIL)
    if not u["card"]:
        return html("签约失败", ["请先绑定银行卡。"], FAIL)
    if u["quickPay"] == "pending":
        return html("签约受理中", ["快捷支付协议正在受理，请稍后。"], FAIL)
    u["quickPay"] = "signed"
    return html("签约成功", ["快捷支付协议签订成功。", "银行卡：%s" % u["card"]["cardId"]], OK)


def h_recharge(rq):
    u = rq.user
    if u is None:
        return html("请先登录", ["登录已失效，请重新登录。"], FAIL)
    fen = parse_fen(rq.p("amount"))
    if fen is None:
        return html("充值失败", ["充值金额不正确。"], FAIL)
    if not u["card"]:
        return html("充值失败", ["请先绑定银行卡。"], FAIL)
    if u["quickPay"] != "signed":
        return html("充值失败", ["请先签订快捷支付协议。"], FAIL)
    u["balance"] += fen
    trade(u["username"], now(), "充值", "快捷充值", fen)
    return html("充值成功", ["充值金额：%s元" % yuan(fen), "账户余额：%s元" % yuan(u["balance"])], OK)


def h_withdraw(rq, money):
    u = rq.user
    if u is None:
        return html("请先登录", ["登录已失效，请重新登录。"], FAIL)
    fen = parse_fen(money)
    if fen is None:
        return html("提现失败", ["提现金额不正确。"], FAIL)
    if not u["card"]:
        return html("提现失败", ["请先绑定银行卡。"], FAIL)
    if fen > u["balance"]:
        return html("提现失败", ["提现金额不能超过账户余额%s元。" % yuan(u["balance"])], FAIL)
    u["balance"] -= fen
    trade(u["username"], now(), "提现", "提现", -fen)
    return html("提现成功", ["提现金额：%s元" % yuan(fen), "到账银行卡：%s" % u["card"]["cardId"],
                         "账户余额：%s元" % yuan(u["balance"])], OK)


def valid_card(card_id):
    return re.fullmatch(r"\d{15,19}", card_id or "") is not None


def h_card_bind(rq):
    u = rq.user
    if u is None:
        return html("请先登录", ["登录已失效，请重新登录。"], FAIL)
    card_id = rq.p("cardId").strip()
    if not u["opened"]:
        return html("绑卡失败", ["请先开户。"], FAIL)
    if u["card"]:
        return html("绑卡失败", ["您已绑定银行卡，如需更换请使用更换银行卡。"], FAIL)
    if not valid_card(card_id):
        return html("绑卡失败", ["银行卡号不正确（15至19位数字）。"], FAIL)
    u["card"] = {"cardId": card_id, "cardStatus": "C113002"}
    u["quickPay"] = "none"
    return html("绑卡成功", ["持卡人：%s" % u["custName"], "银行卡：%s" % card_id], OK)


def h_card_replace(rq):
    u = rq.user
    if u is None:
        return html("请先登录", ["登录已失效，请重新登录。"], FAIL)
    if not u["card"]:  # recharge without a card opens this page: the card is bound then
        return h_card_bind(rq)
    card_id = rq.p("cardId").strip()
    if not u["opened"]:
        return html("换卡失败", ["请先开户。"], FAIL)
    if not valid_card(card_id):
        return html("换卡失败", ["银行卡号不正确（15至19位数字）。"], FAIL)
    if u["card"]["cardId"] == card_id:
        return html("换卡失败", ["新卡与当前银行卡相同。"], FAIL)
    u["card"] = {"cardId": card_id, "cardStatus": "C113002"}
    u["quickPay"] = "none"
    return html("换卡成功",
                ["持卡人：%s" % u["custName"], "银行卡：%s" % card_id, "请重新签订快捷支付协议。"], OK)


def h_invest_notes(rq):
    u = rq.user
    if u is None:
        return relogin()
    invs = newest_first(user_investments(u), "date")
    rows = []
    for i in page_of(invs, rq.params, 10):
        p = S.product(i["projectId"])
        rows.append({"productStartDate": fmt_d(i["date"]),
                     "productEndDate": fmt_d(add_term(i["date"], i["deadline"], i["deadlineType"])),
                     "pName": p["pName"], "investMoney": i["amount"] // 100})
    return js({"status": OK, "total": len(invs), "rows": rows})


def h_trading(rq):
    u = rq.user
    if u is None:
        return relogin()
    items = newest_first([t for t in S.trades if t["user"] == u["username"]], "date")
    return js({"status": OK, "total": len(items), "rows": [
        {"productStartDate": fmt_dt(t["date"]), "productEndDate": t["kind"], "pName": t["summary"],
         "investMoney": int(round(t["fen"] / 100.0))} for t in items]})


def h_award(rq):
    u = rq.user
    if u is None:
        return relogin()
    mine = [c for c in S.coupons if c["user"] == u["username"]]
    unused = [c for c in mine if c["status"] == "unused"]
    used = [c for c in mine if c["status"] == "used"]
    packets = sum(h["amount"] for h in S.hongbao if h["user"] == u["username"])
    return js({"status": OK,
               "award10": {"expAmount": sum(c["money"] for c in unused) / 100.0,
                           "usedExp": sum(c["money"] for c in used) // 100,
                           "totalExp": sum(c["money"] for c in mine) / 100.0,
                           "totalHongbao": float(packets)},
               "tzj10": {"count": len(unused), "money": sum(c["money"] for c in unused)}})


def h_tqbj(rq):
    u = rq.user
    if u is None:
        return relogin()
    items = newest_first([t for t in S.tqbj if t["user"] == u["username"]], "startDate")
    return js({"status": OK, "total": len(items), "rows": [
        {"instructions": t["instructions"], "typeName": t["typeName"], "money": t["money"],
         "startDate": fmt_d(t["startDate"]), "endDate": fmt_d(t["endDate"])}
        for t in page_of(items, rq.params, 10)]})


def h_hongbao(rq):
    u = rq.user
    if u is None:
        return relogin()
    kind = rq.p("awardType")
    items = newest_first([h for h in S.hongbao if h["user"] == u["username"]
                          and (not kind or h["awardType"] == kind)], "occurDate")
    return js({"status": OK, "total": len(items), "rows": [
        {"summary": h["summary"], "statusName": h["statusName"], "occurDate": fmt_dt(h["occurDate"]),
         "amount": h["amount"], "awardType": h["awardType"]} for h in page_of(items, rq.params, 10)]})


def integral_rows(u):
    return newest_first([r for r in S.integral if r["user"] == u["username"]], "giveDate")


def h_my_integral(rq):
    u = rq.user
    if u is None:
        return relogin()
    rows = integral_rows(u)
    total = sum(r["integralNum"] for r in rows)
    year = sum(r["integralNum"] for r in rows if r["giveDate"].year == now().year)
    return js({"status": OK, "custRank": rank(total), "invitationCode": u["invitationCode"],
               "model": {"integral": total - u["usedIntegral"], "usedIntegral": u["usedIntegral"],
                         "yearIntegral": year, "totalIntegral": total}})


def h_integral_details(rq):
    u = rq.user
    if u is None:
        return relogin()
    rows = integral_rows(u)
    return js({"status": OK, "total": len(rows), "rows": [
        {"originIntegral": r["originIntegral"], "giveDate": fmt_dt(r["giveDate"]),
         "custNo": u["custNo"], "integralNum": r["integralNum"]}
        for r in page_of(rows, rq.params, 10)]})


# ---------------------------------------------------------------- more

HELP = {
    "1": ("新手帮助", [("如何注册成为用户？", "在登录页点击<b>注册</b>，填写用户名、姓名、身份证号和手机号，获取短信验证码后设置密码即可。"),
                   ("什么是体验金？", "新用户注册即获得体验金，可投资体验标，收益归您所有，本金到期收回。"),
                   ("什么是新手标？", "新手标是专为新用户准备的高收益短期产品。")]),
    "2": ("注册登录", [("忘记密码怎么办？", "在登录页点击<b>忘记密码</b>，通过手机短信验证码重置密码。"),
                   ("老用户如何登录？", "老系统用户直接使用原用户名和密码登录，系统会自动迁移账户。"),
                   ("收不到验证码？", "请确认手机号正确，60秒后可重新获取。")]),
    "3": ("充值提现", [("如何充值？", "绑定银行卡并签订快捷支付协议后，在<b>我的钱包</b>点击充值。"),
                   ("如何提现？", "在<b>我的钱包</b>点击提现，输入金额即可，提现金额不能超过账户余额。"),
                   ("充值有手续费吗？", "充值不收取任何手续费。")]),
    "4": ("投资理财", [("如何投资？", "选择项目，点击<b>立即投资</b>，输入金额并确认支付。"),
                   ("什么是投资券？", "投资满1000元可使用投资券抵扣部分本金，抵扣上限为特权本金。"),
                   ("什么是U计划？", "U计划是优选组合产品，可选择不同期限与利率。")]),
    "5": ("安全保障", [("资金安全吗？", "资金由银行存管，投资人资金与平台自有资金隔离，专户专用。"),
                   ("项目如何风控？", "每个项目均经过实地尽调与抵质押登记，并设有风险准备金。"),
                   ("账户信息安全吗？", "登录需要密码，找回密码需要手机短信验证码，数据加密传输。")]),
    "6": ("名词解释", [("年化收益率", "按一年计算的收益率，收益 = 投资金额 × 年化收益率 × 投资天数 / 365。"),
                   ("起息日期", "开始计算收益的日期，项目满标次日起息。"),
                   ("特权本金", "投资满1000元可使用投资券，投资券抵扣的金额不超过特权本金。")]),
}


def h_help(rq):
    entry = HELP.get(rq.p("type").strip())
    if entry is None:
        return fail("帮助类型不存在", bizHelp10s=[])
    return js({"status": OK, "typeName": entry[0],
               "bizHelp10s": [{"hTitle": t, "hContent": c} for t, c in entry[1]]})


def h_feedback(rq):
    text = rq.p("feedback")
    if not text.strip():
        return fail("意见反馈不能为空")
    S.feedback.append({"contact": rq.p("contact"), "feedback": text, "date": fmt_dt(now()),
                       "user": rq.user["username"] if rq.user else ""})
    print("FEEDBACK %s: %s" % (rq.p("contact"), text), flush=True)
    return ok("提交成功")


ABOUT = {
    "tiro.htm": ("新手指引", ["第一步：注册并登录，新用户即获得体验金、投资券和注册红包。",
                          "第二步：完成开户并绑定银行卡，签订快捷支付协议后即可充值。",
                          "第三步：选择项目投资，也可先用体验金投资体验标。"]),
    "safe.htm": ("安全保障", ["资金由银行存管，投资人资金与平台自有资金隔离。",
                          "每个项目均经过实地尽调与抵质押登记，并设有风险准备金。"]),
    "legal.htm": ("法律法规", ["平台业务遵循《合同法》《电子签名法》等相关法律法规。",
                           "借贷双方通过电子合同确立权利义务，合法有效。"]),
    "who.htm": ("公司介绍", ["本平台是一个面向个人投资者的互联网理财平台，提供商票通、行车宝、行者宝与U计划等产品。",
                         "我们是一支来自金融与互联网行业的专业团队，客服电话：400-000-0000。"]),
}


def about_page(name):
    title, lines = ABOUT[name]
    return html(title, lines, None)


def h_stub_sms(rq):
    s = S.sms.get(rq.p("phone"))
    if s is None:
        return Reply(json.dumps({"status": "404", "message": "no sms for this phone"}).encode(),
                     code=404)
    return js(dict(s, status=OK))


def h_stub_feedback(rq):
    """The feedback kept so far, oldest first."""
    return js({"status": OK, "rows": S.feedback})


FAILING = set()
EMPTYING = set()


def h_stub_fail(rq):
    """Marks an app path whose next request fails with 503, or with empty=1 gets an empty body (for the tests' error paths)."""
    (EMPTYING if rq.p("empty") else FAILING).add(rq.p("path").strip("/"))
    return js({"status": OK})


ROUTES = {
    "login": h_login,
    "jiaoyanOldUser": h_jiaoyan_old,
    "qianyi-regist": h_qianyi,
    "isOldSystemUser": h_is_old,
    "api/user/isUserNameExist": h_name_exist,
    "api/user/isPhoneExist": h_phone_exist,
    "sms/regist-sms": h_regist_sms,
    "sms/pwdreset": h_pwdreset_sms,
    "regists": h_regist,
    "retrieve/reset/isExistPhone": h_reset_exist_phone,
    "retrieve/issmsvcod": h_issmsvcod,
    "retrieve/reset/pwd": h_reset_pwd,
    "api/user/is-open-personal": h_is_open,
    "account/openAccount": h_open_account,
    "banner-m/query/list": h_banners,
    "index/query/recommen": h_recommend,
    "product/list": h_product_list,
    "product/query/detail": h_product_detail,
    "product/query/introduce": h_introduce,
    "product/query/invest": h_investors,
    "product/query/invest/detail": h_invest_detail,
    "product/project-buy-t": h_buy_tiyan,
    "product/project-buy": h_project_buy,
    "client/index": h_wallet,
    "wallet/bankCard": h_bank_card,
    "api/user/isCardQuickPay": h_quick_pay_state,
    "account/card-QuickPay": h_sign_quick_pay,
    "account/recharge-person": h_recharge,
    "account/card-bind": h_card_bind,
    "account/card-replace": h_card_replace,
    "product/invest/record/cust": h_invest_notes,
    "wallet/trading": h_trading,
    "wallet/award/index": h_award,
    "invest/portfolio/query/list": h_tqbj,
    "activitie/award/cust-item/award-type": h_hongbao,
    "wallet/myJiFen": h_my_integral,
    "wallet/query/details": h_integral_details,
    "help/list": h_help,
    "feedback/save": h_feedback,
}


class Request:
    def __init__(self, params, token):
        self.params, self.token = params, token
        self.user = S.session_user(token) if token else None

    def p(self, name):
        return self.params.get(name, "")


def session_token(cookie_header):
    for part in (cookie_header or "").split(";"):
        k, _, v = part.strip().partition("=")
        if k == "JSESSIONID" and v:
            return v
    return None


class Handler(BaseHTTPRequestHandler):
    server_version = "QualabexStub/1.0"

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def handle_any(self):
        parts = urlsplit(self.path)
        params = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        length = as_int(self.headers.get("Content-Length"), 0)
        if length > 0:
            body = self.rfile.read(length).decode("utf-8", "replace")
            params.update({k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})
        path = unquote(parts.path)
        with LOCK:
            reply = self.route(path, Request(params, session_token(self.headers.get("Cookie"))))
        self.send_response(reply.code)
        self.send_header("Content-Type", reply.ctype)
        self.send_header("Content-Length", str(len(reply.body)))
        if reply.cookie:
            self.send_header("Set-Cookie", reply.cookie)
        self.end_headers()
        self.wfile.write(reply.body)

    def route(self, path, rq):
        if path.startswith("/static/"):
            data = image(path[len("/static"):])
            if data is None:
                return Reply(b"not found", ctype="text/plain;charset=UTF-8", code=404)
            return Reply(data, ctype="image/png")
        if path == "/stub/sms":
            return h_stub_sms(rq)
        if path == "/stub/feedback":
            return h_stub_feedback(rq)
        if path == "/stub/fail":
            return h_stub_fail(rq)
        if not path.startswith("/app/"):
            return Reply(b"not found", ctype="text/plain;charset=UTF-8", code=404)
        name = path[len("/app/"):].strip("/")
        if name in FAILING:
            FAILING.discard(name)
            return Reply(b"service unavailable", ctype="text/plain;charset=UTF-8", code=503)
        if name in EMPTYING:
            EMPTYING.discard(name)
            return empty()
        if name in ROUTES:
            return ROUTES[name](rq)
        if name == "account/withdraw-person" or name.startswith("account/withdraw-person/"):
            return h_withdraw(rq, name[len("account/withdraw-person/"):])
        if name in ABOUT:
            return about_page(name)
        return Reply(json.dumps({"status": "404", "message": "no such path"}).encode(), code=404)

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18765
    seed()
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("stub server listening on http://127.0.0.1:%d (app under /app/, pictures under /static/)"
          % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
