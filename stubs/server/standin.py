#!/usr/bin/env python3
"""Stand-in for the controller server that serves the LaJout applet (the real one also commands the
plant's devices). It serves the JNLP pages, the jar, images and the CGI requests of models 3000 and
500. Every reply is computed from the plant file, the state file (re-read when it changes) and the
store folder (saved layouts and images). Python 3 standard library only.

  python3 stubs/server/standin.py [--addr 127.0.0.1] [--port 80] [--data DIR] [--jar JAR]
                                  [--plant FILE] [--state FILE]
"""
import argparse, html, os, re, struct, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
LAYOUTS = ("syslo", "globc")
TYPES = {".png": "image/png", ".gif": "image/gif", ".jpg": "image/jpeg", ".jpeg": "image/jpeg"}
lock = threading.Lock()
args = None


def png(color, w, h):
    """A plain PNG of one colour with a darker 1-pixel border."""
    rgb = bytes.fromhex(color)
    edge = bytes(c // 2 for c in rgb)
    rows = []
    for y in range(h):
        if y in (0, h - 1):
            rows.append(b"\0" + edge * w)
        else:
            rows.append(b"\0" + edge + rgb * (w - 2) + edge)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    head = struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", head) + chunk(b"IDAT", zlib.compress(b"".join(rows)))
            + chunk(b"IEND", b""))


def lines_of(path):
    """(keyword, value) pairs of a plain settings file, comments and blank lines left out."""
    with open(path, encoding="utf-8") as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith("#"):
                key, _, value = line.partition(" ")
                yield key, value.strip()


def read_plant(path):
    plant = {"params": [], "size": ("320", "120"), "room": 2000000, "images": {}, "seeds": {},
             "commands": [], "devices": []}
    dev = None
    for key, value in lines_of(path):
        if key == "param":
            name, _, v = value.partition(" ")
            plant["params"].append((name, v.strip()))
        elif key == "size":
            plant["size"] = tuple(value.split())
        elif key == "room":
            plant["room"] = int(value)
        elif key in ("image", "seed"):
            name, color, w, h = value.split()
            plant[key + "s"][name] = (color, int(w), int(h))
        elif key == "command":
            plant["commands"].append(value.split("|"))
        elif key == "device":
            dev = {"realuid": value, "address": value, "name": value, "type": "", "onoff": True,
                   "analogs": [], "outputs": [], "inputs": [], "commands": []}
            plant["devices"].append(dev)
        elif dev is None:
            continue
        elif key in ("address", "name", "type"):
            dev[key] = value
        elif key == "onoff":
            dev["onoff"] = value != "no"
        elif key in ("analog", "output", "input"):
            dev[key + "s"].append(value.split("|"))
        elif key == "commands":
            dev["commands"] = [int(i) for i in value.split("|") if i]
    return plant


def read_state(path):
    state = {}
    dev = None
    for key, value in lines_of(path):
        if key == "device":
            dev = state.setdefault(value, new_state())
        elif dev is None:
            continue
        elif key in ("on", "link"):
            dev[key] = value.lower() in ("yes", "1", "on", "true")
        elif key == "analogs":
            dev["analogs"] = value.split()
        elif key in ("inputs", "outputs"):
            dev[key] = set(int(b) for b in value.split())
        elif key == "alarm":
            dev["alarms"].append(value)
    return state


def new_state():
    return {"on": True, "link": True, "analogs": [], "inputs": set(), "outputs": set(), "alarms": []}


cache = {}


def cached(path, reader):
    """The file read by reader, read again only when its modification time changes."""
    mtime = os.path.getmtime(path)
    with lock:
        if path not in cache or cache[path][0] != mtime:
            cache[path] = (mtime, reader(path))
        return cache[path][1]


def plant():
    return cached(args.plant, read_plant)


def state_of(dev):
    st = cached(args.state, read_state).get(dev["realuid"], new_state())
    return dict(st, on=st["on"] or not dev["onoff"])


def device(key, value):
    return next((d for d in plant()["devices"] if d[key] == value), None)


def analog_value(dev, st, i):
    return st["analogs"][i] if i < len(st["analogs"]) else "0"


def hexword(bits):
    """32 hex digits, bit 0 in the last digit (bit n: digit 31 - n/4, mask 1 << n%4)."""
    return "%032x" % sum(1 << b for b in bits)


def jnlp(mode, model, extra):
    p = plant()
    params = [("XWEB", model)] + p["params"]
    if mode == "runtime":
        params.append(("RUNRT", "1"))
    if mode == "global":
        params.append(("ISGLOBAL", "1"))
    for n, d in enumerate(p["devices"]):
        params += [("UIDDISP-%d" % n, d["realuid"]), ("ADRDISP-%d" % n, d["address"]),
                   ("NOMEDISP-%d" % n, d["name"]), ("TYPEDISP-%d" % n, d["type"])]
        if d["analogs"]:
            params.append(("AN-VALS-%d" % n, "|".join(a[0] + "|" + a[1] for a in d["analogs"])))
            if model == "500":
                params.append(("AN-IDS-%d" % n, "|".join(a[2] for a in d["analogs"])))
        if d["outputs"]:
            params.append(("DIG-VALS-O-%d" % n, "|".join(o[2] + "|" + o[3] for o in d["outputs"])))
            params.append(("DIG-VALS-OE-%d" % n, "|".join(o[0] + "|" + o[1] for o in d["outputs"])))
        if d["inputs"]:
            params.append(("DIG-VALS-I-%d" % n, "|".join(i[0] for i in d["inputs"])))
            params.append(("DIG-VALS-IE-%d" % n, "|".join(i[1] for i in d["inputs"])))
        if d["commands"]:
            params.append(("CMDDISP-%d" % n, "|".join(str(c) for c in d["commands"])))
        if not d["onoff"]:
            params.append(("NO-ON-%d" % n, "1"))
    for i, c in enumerate(p["commands"]):
        params.append(("CMD-%d" % i, "|".join(c[:5] if model == "3000" else [c[0], c[3], c[5]])))
    for name, value in extra:
        params = [q for q in params if q[0] != name] + [(name, value)]
    body = "".join('    <param name="%s" value="%s"/>\n' % (html.escape(k), html.escape(v)) for k, v in params)
    return ('<?xml version="1.0" encoding="UTF-8"?>\n'
            '<jnlp spec="1.0+" codebase="http://%s/">\n'
            '  <information><title>LaJout %s %s</title><vendor>LaJout</vendor></information>\n'
            '  <security><all-permissions/></security>\n'
            '  <resources><j2se version="1.6+"/><jar href="lajout.jar" main="true"/></resources>\n'
            '  <applet-desc main-class="LaJout" name="LaJout" width="%s" height="%s">\n%s'
            '  </applet-desc>\n</jnlp>\n') % (args.addr, mode, model, p["size"][0], p["size"][1], body)


def runtime_3000(body):
    """DEVLST=1|uid|uid... -> per device: analog values, then on/off, inputs, outputs, alarm words."""
    out = []
    for uid in body.strip().partition("=")[2].split("|")[1:]:
        dev = device("realuid", uid)
        if dev is None:
            out.append("ERROR")
            continue
        st = state_of(dev)
        alarm = (1 if st["alarms"] else 0) | (0 if st["link"] else 1 << 127)
        values = [analog_value(dev, st, i) for i in range(len(dev["analogs"]))]
        out.append("|".join(values + [hexword([0] if st["on"] else []), hexword(st["inputs"]),
                                      hexword(st["outputs"]), "%032x" % alarm]))
    return out


def runtime_500(body):
    """NDVC=n&DEV_k=1|uid|analog ids|output bits|input bits| -> per device:
    1|on|nolink|analog values|output 0/1s|input 0/1s|alarm."""
    out = []
    for key, value in parse_qsl(body.strip(), keep_blank_values=True):
        if not key.startswith("DEV_"):
            continue
        tokens = [t for t in value.split("|") if t]
        dev = device("address", tokens[1]) if len(tokens) > 1 else None
        if dev is None:
            out.append("1|0|1")
            continue
        st = state_of(dev)
        ids = tokens[2:]
        na, no = len(dev["analogs"]), len(dev["outputs"])
        known = [a[2] for a in dev["analogs"]]
        values = [analog_value(dev, st, known.index(i)) if i in known else "0" for i in ids[:na]]
        outs = ["1" if int(b) in st["outputs"] else "0" for b in ids[na:na + no]]
        ins = ["1" if int(b) in st["inputs"] else "0" for b in ids[na + no:]]
        out.append("|".join(["1", "1" if st["on"] else "0", "0" if st["link"] else "1"]
                            + values + outs + ins + ["1" if st["alarms"] else "0"]))
    return out


def alarms(uid):
    dev = device("realuid", uid)
    return state_of(dev)["alarms"] if dev else []


def command(dev, index):
    """1 = done, 0 = device unknown or unreachable, 2 = the device does not own the command."""
    if dev is None or not state_of(dev)["link"]:
        return "0"
    return "1" if index in dev["commands"] else "2"


def command_3000(value):
    f = value.split("|")
    cmds = [c[:3] for c in plant()["commands"]]
    index = cmds.index(f[1:4]) if f[1:4] in cmds else -1
    answer = command(device("realuid", f[0]), index)
    print("command (3000) %s -> %s" % (value, answer), flush=True)
    return answer


def command_500(line):
    f = line.split("|")
    ids = [c[5] for c in plant()["commands"]]
    index = ids.index(f[1]) if len(f) > 1 and f[1] in ids else -1
    answer = command(device("address", f[0]), index)
    print("command (500) %s -> %s" % (line, answer), flush=True)
    return answer


def images_dir():
    return os.path.join(args.data, "images")


def image_list():
    return sorted(n for n in os.listdir(images_dir()) if not n.startswith("."))


def image_path(name):
    name = name.strip()
    if not name or name != os.path.basename(name) or name.startswith("."):
        return None
    return os.path.join(images_dir(), name)


def upload(data):
    """name CR LF, then the raw bytes."""
    name, _, raw = data.partition(b"\n")
    path = image_path(name.decode("utf-8", "replace"))
    if path is None:
        return ["ERROR"]
    with lock, open(path, "wb") as f:
        f.write(raw)
    return ["OK"]


def delete_image(name):
    path = image_path(name)
    if path is None or not os.path.isfile(path):
        return ["ERROR"]
    os.remove(path)
    return ["OK"]


def load(name):
    path = os.path.join(args.data, name + ".txt")
    if name not in LAYOUTS or not os.path.isfile(path):
        return []
    with open(path, encoding="utf-8") as f:
        return f.read().splitlines()


def save(name, records):
    if name not in LAYOUTS:
        return ["ERROR"]
    with lock, open(os.path.join(args.data, name + ".txt"), "w", encoding="utf-8") as f:
        f.write("".join(r + "\n" for r in records))
    return ["OK"]


def free_bytes():
    used = sum(os.path.getsize(os.path.join(images_dir(), n)) for n in image_list())
    return [str(max(plant()["room"] - used, 0))]


def utils_500(body):
    """ACTION=n on the first line, then what that action needs."""
    first, _, rest = body.partition(b"\n")
    action = first.decode().strip().partition("=")[2]
    if action == "5":
        return upload(rest)
    lines = rest.decode("utf-8", "replace").replace("\r", "").split("\n")
    while lines and lines[-1] == "":
        lines.pop()
    head = lines[0] if lines else ""
    if action == "1":
        return load(head)
    if action == "2":
        return save(head, lines[1:])
    if action == "3":
        return image_list()
    if action == "4":
        return delete_image(head)
    if action == "6":
        return free_bytes()
    if action == "7":
        return [command_500(line) for line in lines]
    return ["ERROR"]


def cgi(name, query, body):
    text = body.decode("utf-8", "replace").replace("\r", "")
    lines = [line for line in text.split("\n") if line != ""]
    head = lines[0] if lines else ""
    if name == "runtime.cgi":
        if query.get("pg") == "2":
            return alarms(query.get("UID", ""))
        return runtime_500(text) if text.startswith("NDVC=") else runtime_3000(text)
    if name == "devalarm.cgi":
        return alarms(query.get("UID", ""))
    if name == "lo_images_dir.cgi":
        return image_list()
    if name == "lo_images_upload.cgi":
        return upload(body)
    if name == "lo_images_delete.cgi":
        return delete_image(head)
    if name == "lo_load_all.cgi":
        return load(head)
    if name == "lo_save_all.cgi":
        # a device's follow-up lines may be empty: keep every line but the trailing ones
        records = text.split("\n")[1:]
        while records and records[-1] == "":
            records.pop()
        return save(head, records)
    if name == "lo_command.cgi":
        return [command_3000(v) for k, v in query["pairs"] if k == "CMD"]
    if name == "lo_utils.cgi":
        return utils_500(body)
    return None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.handle_request(b"")

    def do_HEAD(self):
        self.handle_request(b"")

    def do_POST(self):
        self.handle_request(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def reply(self, data, kind="text/plain", mtime=None):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        if mtime is not None:
            self.send_header("Last-Modified", self.date_time_string(mtime))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def handle_request(self, body):
        url = urlsplit(self.path)
        pairs = parse_qsl(url.query, keep_blank_values=True)
        path = url.path
        m = re.fullmatch(r"/(editor|runtime|global)-(3000|500)\.jnlp", path)
        if m:
            return self.reply(jnlp(m.group(1), m.group(2), pairs).encode(), "application/x-java-jnlp-file")
        if path == "/lajout.jar" and os.path.isfile(args.jar):
            with open(args.jar, "rb") as f:
                return self.reply(f.read(), "application/java-archive", os.path.getmtime(args.jar))
        if path == "/closew.html":
            return self.reply(b"<html><body><p>The layout editor was closed.</p></body></html>\n", "text/html")
        if path == "/":
            links = "".join('<li><a href="%s-%s.jnlp">%s %s</a></li>' % (m, x, m, x)
                            for x in ("3000", "500") for m in ("editor", "runtime", "global"))
            return self.reply(("<html><body><ul>%s</ul></body></html>\n" % links).encode(), "text/html")
        if path.startswith("/images/") and path[8:] in plant()["images"]:
            return self.reply(png(*plant()["images"][path[8:]]), "image/png")
        if path.startswith("/Datashow/Layout/images/"):
            file = image_path(path[24:])
            if file and os.path.isfile(file):
                with open(file, "rb") as f:
                    kind = TYPES.get(os.path.splitext(file)[1].lower(), "application/octet-stream")
                    return self.reply(f.read(), kind)
        if path.startswith("/cgi-bin/"):
            query = dict(pairs, pairs=pairs)
            out = cgi(path[9:], query, body)
            if out is not None:
                return self.reply("".join(line + "\n" for line in out).encode())
        self.send_error(404)


def main():
    global args
    ap = argparse.ArgumentParser(description="Stand-in for the controller server of the LaJout applet")
    ap.add_argument("--addr", default="127.0.0.1", help="loopback address to listen on")
    ap.add_argument("--port", type=int, default=80, help="the applet always asks port 80")
    ap.add_argument("--data", default=os.path.join(ROOT, "stubs/server/store"), help="writable store")
    ap.add_argument("--jar", default=os.path.join(ROOT, "target/lajout-signed.jar"))
    ap.add_argument("--plant", default=os.path.join(ROOT, "stubs/server/plant.txt"))
    ap.add_argument("--state", default=os.path.join(ROOT, "stubs/server/state.txt"))
    args = ap.parse_args()
    if not os.path.isdir(images_dir()):
        os.makedirs(images_dir())
        for name, spec in plant()["seeds"].items():
            with open(os.path.join(images_dir(), name), "wb") as f:
                f.write(png(*spec))
    server = ThreadingHTTPServer((args.addr, args.port), Handler)
    print("stand-in listening on http://%s:%d/" % (args.addr, args.port), file=sys.stderr, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
