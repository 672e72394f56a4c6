#!/usr/bin/env python3
"""Copies src/main/res to target/res and pins each resource that both res/ and the committed R.java
name to R.java's id (values/public.xml), declaring the pinned ids (values/public_ids.xml)."""
import os, re, shutil, sys

base = sys.argv[1] if len(sys.argv) > 1 else "."
src, out = os.path.join(base, "src/main/res"), os.path.join(base, "target/res")
ids = {}
kind = None
for line in open(os.path.join(base, "src/main/java/com/melnenex/act/R.java"), encoding="utf-8"):
    m = re.search(r"class (\w+) \{", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+)=(0x[0-9a-f]+);", line)
    if m and kind:
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

present, declared, layout_ids = set(), set(), set()
for folder in os.listdir(src):
    for name in os.listdir(os.path.join(src, folder)):
        text = open(os.path.join(src, folder, name), "rb").read().decode("utf-8", "ignore") if name.endswith(".xml") else ""
        layout_ids.update(re.findall(r"@\+id/(\w+)", text))
        if folder.startswith("values"):
            for tag, res in re.findall(r"<(string-array|integer-array|array|item type=\"\w+\"|\w+) name=\"(\w+)\"", text):
                tag = tag.split('"')[1] if tag.startswith("item") else tag
                declared.add(("array" if tag.endswith("array") else tag, res))
        else:
            present.add((folder.split("-")[0], name.split(".")[0]))
present |= declared | {("id", n) for n in layout_ids}

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(src, out)
pinned = sorted((k, n, ids[k][n]) for k, n in present if n in ids.get(k, {}))
with open(os.path.join(out, "values/public.xml"), "w") as f:
    f.write("<resources>\n%s</resources>\n" % "".join('  <public type="%s" name="%s" id="%s"/>\n' % p for p in pinned))
with open(os.path.join(out, "values/public_ids.xml"), "w") as f:
    f.write("<resources>\n%s</resources>\n" % "".join('  <item type="id" name="%s"/>\n' % n for k, n, _ in pinned
                                                     if k == "id" and (k, n) not in declared))
