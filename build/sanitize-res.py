#!/usr/bin/env python3
"""Rewrites copies of the libraries' res folders (target/aar-res/*) so that Debian's aapt v1 with
the API 29 framework accepts them. Usage: sanitize-res.py FRAMEWORK_NAMES RESDIR...
 - <id name=x/> becomes <item type="id" name=x/>; <macro>s are inlined and removed;
 - a <dimen> holding a percentage becomes a fraction item;
 - in a styleable: android:X loses its format and repeats are dropped; android:lStar becomes the
   app attr android_lStar (so R.styleable.*_android_lStar stays); android:X unknown to API 29 is
   dropped there, in styles and in XML attributes; an attr with no format and no definition
   anywhere gets a broad one; an attr defined twice keeps only its first definition;
 - "@id/x" in layouts becomes "@+id/x"."""
import os, re, sys
import xml.etree.ElementTree as ET

ANDROID = 'http://schemas.android.com/apk/res/android'
for p, u in (('android', ANDROID), ('app', 'http://schemas.android.com/apk/res-auto'),
             ('tools', 'http://schemas.android.com/tools'), ('aapt', 'http://schemas.android.com/aapt')):
    ET.register_namespace(p, u)
known = set(l.strip() for l in open(sys.argv[1]))
dirs = sys.argv[2:]
BROAD = 'reference|string|integer|boolean|color|float|dimension|fraction'


def files(sub_prefix):
    for d in dirs:
        for sub in sorted(os.listdir(d)):
            if sub.startswith(sub_prefix):
                for f in sorted(os.listdir(os.path.join(d, sub))):
                    if f.endswith('.xml'):
                        yield os.path.join(d, sub, f)


def ok_android(name):
    return 'attr/' + name in known


trees = {}
for f in files('values'):
    try:
        trees[f] = ET.parse(f)
    except ET.ParseError:
        pass

macros, defined = {}, set()
for t in trees.values():
    for e in list(t.getroot()):
        if e.tag == 'macro':
            macros[e.get('name')] = (e.text or '').strip()
        if e.tag == 'attr' and e.get('format') or e.tag == 'attr' and len(e):
            defined.add(e.get('name'))
        if e.tag == 'declare-styleable':
            for a in e:
                if a.tag == 'attr' and (a.get('format') or len(a)):
                    defined.add(a.get('name'))


def expand(text):
    return re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)


with_format = set()
for f, t in trees.items():
    root = t.getroot()
    for e in list(root):
        if e.tag == 'macro':
            root.remove(e)
        elif e.tag == 'id':
            e.tag = 'item'; e.set('type', 'id')
        elif e.tag == 'dimen' and (e.text or '').strip().endswith('%'):
            e.tag = 'item'; e.set('type', 'dimen'); e.set('format', 'fraction')
        elif e.tag == 'attr':
            if e.get('name') in with_format:
                root.remove(e)
            elif e.get('format') or len(e):
                with_format.add(e.get('name'))
        elif e.tag == 'declare-styleable':
            seen = set()
            for a in list(e):
                if a.tag != 'attr':
                    continue
                n = a.get('name')
                if n in seen:
                    e.remove(a); continue
                seen.add(n)
                if n.startswith('android:'):
                    if n == 'android:lStar':  # known to API 31+ only
                        a.set('name', 'android_lStar')
                        if 'android_lStar' in with_format:
                            a.attrib.pop('format', None)
                        else:
                            a.set('format', 'float'); with_format.add('android_lStar')
                    elif not ok_android(n[8:]):
                        e.remove(a)
                    else:
                        a.attrib.pop('format', None)
                elif a.get('format') or len(a):
                    if n in with_format:
                        a.attrib.pop('format', None)
                        for c in list(a): a.remove(c)
                    with_format.add(n)
                elif n not in defined:
                    a.set('format', BROAD); defined.add(n); with_format.add(n)
        elif e.tag == 'style':
            for it in list(e):
                n = it.get('name', '')
                if n.startswith('android:') and not ok_android(n[8:]):
                    e.remove(it)
        for node in e.iter():
            if node.text and '@macro/' in node.text:
                node.text = expand(node.text)
    t.write(f, encoding='utf-8', xml_declaration=True)

for d in dirs:
    for sub in os.listdir(d):
        if sub.startswith('values'):
            continue
        for name in os.listdir(os.path.join(d, sub)):
            f = os.path.join(d, sub, name)
            if not f.endswith('.xml'):
                continue
            try:
                t = ET.parse(f)
            except ET.ParseError:
                continue
            for node in t.getroot().iter():
                for k in list(node.attrib):
                    if k.startswith('{%s}' % ANDROID) and not ok_android(k.split('}')[1]):
                        del node.attrib[k]
                    elif sub.startswith('layout'):
                        v = node.attrib[k]
                        if v.startswith('@id/'):
                            node.attrib[k] = '@+id/' + v[4:]
                    if k in node.attrib and '@macro/' in node.attrib[k]:
                        node.attrib[k] = expand(node.attrib[k])
            t.write(f, encoding='utf-8', xml_declaration=True)
