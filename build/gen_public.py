#!/usr/bin/env python3
"""构建时生成 public.xml 和 ids.xml: 让 aapt 给 src/main/res 里的每个资源用 R.java 里的 id。
用法: gen_public.py <输出res目录>"""
import os, re, sys
import xml.etree.ElementTree as ET

R = 'src/main/java/com/telrazo/gamebox/R.java'
RES = 'src/main/res'
VALUE_TYPES = {'string': 'string', 'color': 'color', 'bool': 'bool', 'dimen': 'dimen', 'integer': 'integer',
	'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'style': 'style', 'attr': 'attr'}

ids, kind = {}, None
for line in open(R, encoding='utf-8'):
	m = re.search(r'class (\w+) \{', line)
	if m:
		kind = m.group(1)
	m = re.search(r'int (\S+) = (0x[0-9a-f]+);', line)
	if m and kind != 'styleable':
		ids[(kind, m.group(1))] = m.group(2)

found, layout_ids = set(), set()
for d in sorted(os.listdir(RES)):
	kind = d.split('-')[0]
	for f in sorted(os.listdir(os.path.join(RES, d))):
		path = os.path.join(RES, d, f)
		if kind == 'values':
			for e in ET.parse(path).getroot():
				t = e.get('type') if e.tag == 'item' else VALUE_TYPES.get(e.tag)
				if t:
					found.add((t, e.get('name')))
		else:
			found.add((kind, f.split('.')[0]))
			if f.endswith('.xml'):
				layout_ids.update(re.findall(r'@\+id/([^"\s]+)', open(path, encoding='utf-8').read()))
found.update(('id', i) for i in layout_ids)

missing = [t + '/' + n for t, n in found if (t, n.replace('.', '_')) not in ids]
if missing:
	sys.exit('R.java 中没有这些资源: ' + ', '.join(sorted(missing)))
out = os.path.join(sys.argv[1], 'values')
os.makedirs(out, exist_ok=True)
with open(os.path.join(out, 'public.xml'), 'w', encoding='utf-8') as p:
	p.write('<resources>\n')
	for t, n in sorted(found):
		p.write('\t<public type="%s" name="%s" id="%s"/>\n' % (t, n, ids[(t, n.replace('.', '_'))]))
	p.write('</resources>\n')
with open(os.path.join(out, 'ids.xml'), 'w', encoding='utf-8') as p:
	p.write('<resources>\n' + ''.join('\t<item type="id" name="%s"/>\n' % i for i in sorted(layout_ids)) + '</resources>\n')
