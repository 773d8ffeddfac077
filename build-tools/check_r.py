#!/usr/bin/env python3
"""check_r.py HANDWRITTEN_R.java AAPT_DUMP_RESOURCES_OUTPUT PKG : every int field of the hand-written R that the app's res defines must equal the id in resources.arsc."""
import re, sys
src = open(sys.argv[1], encoding="utf-8").read(); h = {}
for m in re.finditer(r'class\s+(\w+)\s*\{(.*?)(?=\bclass\b|\Z)', src, re.S):
    if m.group(1) in ("R", "styleable"): continue
    for f in re.finditer(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', m.group(2)):
        h[(m.group(1), f.group(1))] = int(f.group(2), 0)
g = {}
for m in re.finditer(r'spec resource (0x[0-9a-f]+) ' + re.escape(sys.argv[3]) + r':(\w+)/([^:]+):', open(sys.argv[2]).read()):
    g[(m.group(2), m.group(3).replace(".", "_"))] = int(m.group(1), 16)
bad = [f"{t}.{n}: R.java=0x{v:08x} arsc={('0x%08x' % g[(t,n)]) if (t,n) in g else 'MISSING'}" for (t, n), v in sorted(h.items()) if (t, n) in g and g[(t, n)] != v]
print(f"check_r: {sum(k in g for k in h) - len(bad)} of the {sum(k in g for k in h)} hand-written R ids that res defines match resources.arsc")
if bad:
    print("\n".join(bad)); sys.exit(1)
