"""Stand-in for the app's own API server (203.0.113.10:6863 in network/OkHttp.kt), which can't be
had here. It serves POST /home and POST /item on 127.0.0.1 from wiki_data.json beside it, working
out recipes, total raw materials and the applicable sections from that data.

Usage: python3 stubs/api_server.py [port]   (default port 6863)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "wiki_data.json")) as f:
    DATA = json.load(f)
ITEMS = DATA["items"]


def number(value):
    return str(int(value)) if float(value).is_integer() else ("%.3f" % value).rstrip("0")


def simple(link, count=""):
    entry = ITEMS.get(link) or DATA["icons"][link]
    return {"name": entry["name"], "link": link, "resource": entry["resource"],
            "color": entry["color"], "count": count}


def recipe_of(link, expensive):
    item = ITEMS[link]
    return (item.get("expensive") if expensive else None) or item.get("recipe")


def add_raw(link, amount, expensive, totals):
    """Expands amount of link down to items that have no recipe; returns the crafting time."""
    recipe = recipe_of(link, expensive)
    if recipe is None:
        totals[link] = totals.get(link, 0) + amount
        return 0
    runs = amount / recipe["yield"]
    time = recipe["time"] * runs
    for ingredient, count in recipe["ingredients"].items():
        time += add_raw(ingredient, count * runs, expensive, totals)
    return time


def materials(link, expensive):
    recipe = recipe_of(link, expensive)
    rows = [simple("/Time", number(recipe["time"]))]
    rows += [simple(ingredient, number(count)) for ingredient, count in recipe["ingredients"].items()]
    rows.append(simple(link, number(recipe["yield"])))
    totals = {}
    time = sum(add_raw(ingredient, count / recipe["yield"], expensive, totals)
               for ingredient, count in recipe["ingredients"].items()) + recipe["time"] / recipe["yield"]
    raw = [simple("/Time", number(time))] + [simple(raw, number(count)) for raw, count in totals.items()]
    return {"Recipe": rows, "Total Raw": raw}


def item_info(link):
    item = ITEMS[link]
    if "recipe" not in item:
        material = {"Normal mode & expensive mode": {}}
    elif "expensive" not in item:
        material = {"Normal mode & expensive mode": materials(link, False)}
    else:
        material = {"Normal mode": materials(link, False), "Expensive mode": materials(link, True)}
    sections = {
        "Required technologies": item.get("technology", []),
        "Produced by": item["made_in"],
        "Consumed by": [other for other, entry in ITEMS.items()
                        if any(link in (entry.get(mode) or {}).get("ingredients", {})
                               for mode in ("recipe", "expensive"))],
        "Used as fuel by": [other for other, entry in ITEMS.items() if entry.get("burner")]
                           if "Fuel value" in item["info"] else [],
    }
    return {
        "target": {"name": item["name"], "category": item["category"], "link": link,
                   "resource": item["resource"], "color": item["color"]},
        "material": material,
        "info": item["info"],
        "applicable": {key: [simple(l) for l in links] for key, links in sections.items() if links},
    }


def home_info():
    return {"info": {str(index): {"name": category["name"], "resource": category["resource"],
                                  "items": [simple(link) for link in category["items"]]}
                     for index, category in enumerate(DATA["categories"])}}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            request = json.loads(body or b"null")
        except ValueError:
            request = None
        if self.path == "/home":
            self.answer(200, home_info())
        elif self.path == "/item":
            name = request.get("name") if isinstance(request, dict) else None
            if not isinstance(name, str):
                self.answer(400, "body must be JSON with a name")
            elif name not in ITEMS:
                self.answer(404, "no item " + name)
            else:
                self.answer(200, item_info(name))
        else:
            self.answer(404, "no path " + self.path)

    def answer(self, status, content):
        text = isinstance(content, str)
        data = (content if text else json.dumps(content)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "text/plain" if text else "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 6863
    print("API stand-in on 127.0.0.1:%d" % port, flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
