#!/usr/bin/env python3
# Writes src/main/res/values/public.xml (and ids.xml) so that aapt gives each resource in res/ the number R.java gives it.
import os, re, sys
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
rjava = open(os.path.join(root, 'src/main/java/com/galmelia/cs_home/R.java'), encoding='utf-8').read()
ids = {}
for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
	if cls == 'styleable':
		continue
	for name, num in re.findall(r'public static final int (\w+) = (0x[0-9a-f]+);', body):
		ids[(cls, name)] = num
res = os.path.join(root, 'src/main/res')
have = set()
tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'array': 'array', 'string-array': 'array',
	'integer-array': 'array', 'style': 'style', 'integer': 'integer', 'attr': 'attr', 'drawable': 'drawable'}
for d in sorted(os.listdir(res)):
	kind = d.split('-')[0]
	for f in sorted(os.listdir(os.path.join(res, d))):
		if kind != 'values':
			have.add((kind, f.split('.')[0]))
		elif f not in ('public.xml', 'ids.xml'):
			text = open(os.path.join(res, d, f), encoding='utf-8').read()
			for tag, name in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
				if tag in tags:
					have.add((tags[tag], name.replace('.', '_')))
				elif tag == 'item':
					m = re.search(r'<item\s+name="%s"\s+type="(\w+)"|<item\s+type="(\w+)"\s+name="%s"' % (name, name), text)
					if m:
						have.add((m.group(1) or m.group(2), name))
id_names = sorted(n for (c, n) in ids if c == 'id')
with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for n in id_names:
		out.write('    <item type="id" name="%s"/>\n' % n)
	out.write('</resources>\n')
have |= {('id', n) for n in id_names}
missing = []
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for (c, n) in sorted(have):
		if (c, n) in ids:
			out.write('    <public type="%s" name="%s" id="%s"/>\n' % (c, n, ids[(c, n)]))
		else:
			missing.append('%s/%s' % (c, n))
	out.write('</resources>\n')
if missing:
	print('not in R.java (no number pinned): ' + ' '.join(missing))
