#!/usr/bin/env python3
# Reads /tmp/checkselects.txt (the output of checkselects.py) and adds missing columns/tables to extra_columns.txt.
import os, re, subprocess, beans, sys
HERE = os.path.dirname(os.path.abspath(__file__))
TYPES = {'Integer':'INT','Long':'BIGINT','Double':'DOUBLE','Date':'DATE','SQLData':'DATE','Timestamp':'DATETIME','Boolean':'TINYINT(1)','int':'INT','double':'DOUBLE'}
bs = {b['simple']: b for b in beans.all_beans()}
extra = [l.split() for l in open(HERE + '/extra_columns.txt') if l.strip()]
have = {(p[0], p[1]) for p in extra}
added = 0
for line in open('/tmp/checkselects.txt'):
    parts = line.split(' | ')
    if len(parts) < 3: continue
    b = bs.get(parts[0].strip())
    if not b: continue
    text = b['from'] + ' ' + b['where'] + ' ' + ' '.join(l['columnAlias'] + '.' + l['column'] for l in b['alllookups'])
    m = re.search(r"Unknown column '(\w+)\.(\w+)'", parts[2])
    if m:
        al, col = m.groups()
        tm = re.search(r'\b((?:tb|v)_\w+)\s+(?:as\s+)?' + re.escape(al) + r'\b', text, re.I)
        if tm: t = tm.group(1)
        elif al == b['alias'] or al == b['table']: t = b['table']
        else: print('?', line.strip()[:150]); continue
        ty = 'TEXT'
        for l in b['alllookups']:
            if l['column'] == col and l['columnAlias'] == al: ty = TYPES.get(l['type'], 'TEXT')
        if col.startswith('id_') or col.startswith('nr_'): ty = 'INT'
        if col.startswith('data_'): ty = 'DATE'
        if col.startswith('valor'): ty = 'DOUBLE'
        if not t: continue
        t = t.split()[0]
        if t.startswith('v_'): print('view', t, col, parts[0]); continue
        if (t, col) not in have:
            have.add((t, col)); extra.append([t, col, ty]); added += 1
        continue
    m = re.search(r"Table 'financeiro\.(\w+)' doesn't exist", parts[2])
    if m and not m.group(1).startswith('v_'):
        t = m.group(1)
        if not any(p[0] == t for p in extra):
            extra.append([t, 'id_' + t[3:], 'INT']); added += 1
open(HERE + '/extra_columns.txt', 'w').write('\n'.join(' '.join(p) for p in extra) + '\n')
print('added', added)
