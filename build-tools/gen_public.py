#!/usr/bin/env python3
"""gen_public.py R.java RESDIR OUTRESDIR : pin app resources to the ids of a hand-written R.java (aapt1 public.xml)."""
import os, re, sys
rjava, resdir, out = sys.argv[1:4]
src = open(rjava, encoding="utf-8").read()
rfields = {}  # (type, fieldname) -> int
for m in re.finditer(r'class\s+(\w+)\s*\{(.*?)(?=\bclass\b|\Z)', src, re.S):
    t = m.group(1)
    if t in ("R", "styleable"): continue
    for f in re.finditer(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', m.group(2)):
        rfields[(t, f.group(1))] = int(f.group(2), 0)
res = {}  # (type, fieldname) -> real name
ids = set()
VAL_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
            "array": "array", "string-array": "array", "integer-array": "array", "plurals": "plurals",
            "style": "style", "attr": "attr", "drawable": "drawable", "fraction": "fraction"}
for d in sorted(os.listdir(resdir)):
    base = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(resdir, d))):
        p = os.path.join(resdir, d, f)
        txt = open(p, encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
        ids.update(re.findall(r'@\+id/([\w.]+)', txt))
        if base == "values":
            body = re.sub(r'<declare-styleable.*?</declare-styleable>', '', txt, flags=re.S)
            for tag, name in re.findall(r'<([\w-]+)\b[^>]*?\bname="([^"]+)"', body):
                if tag == "item":
                    continue
                if tag in VAL_TAGS:
                    res[(VAL_TAGS[tag], name.replace(".", "_"))] = name
            for attrs in re.findall(r'<item\b([^>]*)>', body):
                t = re.search(r'type="(\w+)"', attrs); n = re.search(r'name="([^"]+)"', attrs)
                if t and n: res[(t.group(1), n.group(1).replace(".", "_"))] = n.group(1)
        else:
            name = f.split(".")[0]
            res[(base, name)] = name
declared_ids = {n for (t, _), n in res.items() if t == "id"}
for i in ids: res[("id", i.replace(".", "_"))] = i
pub, idl, skipped = [], [], []
for (t, n), v in sorted(rfields.items(), key=lambda kv: kv[1]):
    real = res.get((t, n))
    if real is None: skipped.append(f"{t}/{n}"); continue
    pub.append(f'  <public type="{t}" name="{real}" id="0x{v:08x}"/>')
    if t == "id" and real not in declared_ids: idl.append(f'  <item type="id" name="{real}"/>')
os.makedirs(os.path.join(out, "values"), exist_ok=True)
open(os.path.join(out, "values", "public.xml"), "w").write("<resources>\n" + "\n".join(pub) + "\n</resources>\n")
open(os.path.join(out, "values", "pinned_ids.xml"), "w").write("<resources>\n" + "\n".join(idl) + "\n</resources>\n")
print(f"gen_public: pinned {len(pub)} app resources; {len(skipped)} R fields not defined in app res (not pinned): {' '.join(skipped[:20])}")
