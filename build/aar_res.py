#!/usr/bin/env python3
"""Rewrites a copy of an AAR's res folder (never the AAR) so that Debian's aapt v1 (framework API 29) takes it."""
import os, re, shutil, sys

res = sys.argv[1]
for d in os.listdir(res):
    m = re.search(r"-v(\d+)$", d)
    if m and int(m.group(1)) >= 30:
        shutil.rmtree(os.path.join(res, d))
for d in os.listdir(res):
    for f in os.listdir(os.path.join(res, d)):
        p = os.path.join(res, d, f)
        if not f.endswith(".xml"):
            continue
        s = t = open(p, encoding="utf-8").read()
        if d.startswith("values"):
            t = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', t)
            t = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', t)
            t = re.sub(r"<attr\b[^>]*name=\"android:[^>]*>",
                       lambda m: re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)), t)
            t = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
        else:
            t = t.replace('"@id/', '"@+id/')
        if t != s:
            open(p, "w", encoding="utf-8").write(t)
