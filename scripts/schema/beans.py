# Parses the @Table beans of the tree: class, extends, table, generator, query default, fields, lookups.
import re, os, collections
ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', 'src', 'main', 'java')
def snake(s): return re.sub(r'([a-z0-9])([A-Z])', r'\1_\2', s).lower()
STR = r'"((?:[^"\\]|\\.)*)"'
def attr(s, key):
    m = re.search(r'\b' + key + r'\s*=\s*((?:' + STR + r'\s*\+?\s*)+)', s)
    if not m: return None
    return ''.join(x.encode().decode('unicode_escape') if '\\' in x else x for x in re.findall(STR, m.group(1)))
def ann_body(src, pos):
    # src[pos] == '(' ; returns text up to the matching ')', skipping strings
    depth = 0; i = pos; ins = False
    while i < len(src):
        c = src[i]
        if ins:
            if c == '\\': i += 1
            elif c == '"': ins = False
        elif c == '"': ins = True
        elif c == '(': depth += 1
        elif c == ')':
            depth -= 1
            if depth == 0: return src[pos+1:i], i+1
        i += 1
    return src[pos+1:], len(src)
def parse(path):
    src = open(path, encoding='utf-8', errors='replace').read()
    # drop comments outside string literals
    src = re.sub(r'("(?:[^"\\\n]|\\.)*")|//[^\n]*|/\*.*?\*/', lambda m: m.group(1) or ' ', src, flags=re.S)
    b = {'path': path}
    pkg = re.search(r'^package\s+([\w.]+);', src, re.M)
    cm = re.search(r'\bclass\s+(\w+)(?:<[^{]*?>)?(?:\s+extends\s+([\w.]+))?', src)
    if not cm: return None
    b['name'] = (pkg.group(1) + '.' if pkg else '') + cm.group(1)
    b['simple'] = cm.group(1); b['extends'] = cm.group(2)
    head = src[:cm.start()]
    for key in ('Table', 'QueryDefault'):
        m = re.search(r'@(?:[\w.]+\.)?' + key + r'\s*\(', head)
        b[key] = ann_body(head, m.end()-1)[0] if m else None
    b['fields'] = []; b['lookups'] = []
    body = src[cm.end():]
    for m in re.finditer(r'@(?:[\w.]+\.)?(Field|Lookup)\b', body):
        rest = body[m.end():]
        args = ''
        mm = re.match(r'\s*\(', rest)
        if mm:
            args, end = ann_body(rest, mm.end()-1); rest = rest[end:]
        g = re.match(r'(?:\s*@[\w.]+(?:\([^)]*\))?)*\s*public\s+([\w.\[\]<>, ]+?)\s+(get|is)(\w+)\s*\(', rest)
        if not g: continue
        prop = g.group(3); prop = prop[0].lower() + prop[1:]
        typ = g.group(1).split('.')[-1].strip()
        if m.group(1) == 'Field':
            col = attr(args, 'value')
            if col is None:
                x = re.match(r'\s*' + STR, args); col = x.group(1) if x else ''
            if not col: col = snake(prop)
            b['fields'].append(dict(col=col, prop=prop, type=typ, pk=bool(re.search(r'isPrimaryKey\s*=\s*true', args)), ai=bool(re.search(r'isAutoIncrement\s*=\s*true', args))))
        else:
            b['lookups'].append(dict(columnAlias=attr(args, 'columnAlias') or '', column=attr(args, 'column') or '', alias=attr(args, 'alias') or prop, prop=prop, type=typ))
    return b
def all_beans():
    beans = {}
    for dp, dn, fn in os.walk(ROOT):
        for f in fn:
            if f.endswith('.java') and not re.search(r'\.\d+\.java$', f):
                b = parse(os.path.join(dp, f))
                if b: beans[b['name']] = b
    bysimple = collections.defaultdict(list)
    for b in beans.values(): bysimple[b['simple']].append(b)
    def parent(b):
        e = b['extends']
        if not e: return None
        if e in beans: return beans[e]
        c = [x for x in bysimple.get(e.split('.')[-1], []) if x is not b]
        return c[0] if c else None
    def resolve(b, key, seen=()):
        p = parent(b)
        inh = resolve(p, key, seen + (b['name'],)) if p and p['name'] not in seen else []
        own = b[key]; names = {x['prop'] for x in own}
        return [x for x in inh if x['prop'] not in names] + own
    def resolve_ann(b, key, seen=()):
        if b[key] is not None: return b[key]
        p = parent(b)
        return resolve_ann(p, key, seen + (b['name'],)) if p and p['name'] not in seen else None
    out = []
    for b in beans.values():
        t = resolve_ann(b, 'Table')
        if t is None: continue
        r = dict(b); r['Table'] = t; r['QueryDefault'] = resolve_ann(b, 'QueryDefault')
        r['allfields'] = resolve(b, 'fields'); r['alllookups'] = resolve(b, 'lookups')
        tv = attr(t, 'value')
        if tv is None:
            x = re.match(r'\s*' + STR, t); tv = x.group(1) if x else None
        r['table'] = tv.strip() if tv else None; r['generator'] = (attr(t, 'generator') or '').strip()
        ex = re.search(r'excludeFields\s*=\s*(\{[^}]*\}|"[^"]*")', t)
        excl = set(re.findall(STR, ex.group(1))) if ex else set()
        r['allfields'] = [f for f in r['allfields'] if f['col'] not in excl]
        q = r['QueryDefault'] or ''
        r['alias'] = attr(q, 'alias') or ''; r['from'] = attr(q, 'from') or r['table']; r['where'] = attr(q, 'where') or ''
        out.append(r)
    return out
