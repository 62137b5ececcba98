#!/usr/bin/env python3
# Runs each bean's default select (LIMIT 0) against the database and prints the errors.
import os, re, subprocess, beans, sys
HERE = os.path.dirname(os.path.abspath(__file__))
def sel(b):
    a = b['alias']
    cols = [(a + '.' if a else '') + '`' + f['col'] + '`' for f in b['allfields']]
    for l in b['alllookups']:
        cols.append((l['columnAlias'] + '.' if l['columnAlias'] else '') + l['column'] + ' AS `' + l['alias'] + '`')
    w = b['where'] or '1=1'
    # <WHERE_SUB_QUERY> is where the managers put their filters (PesquisaTransacaoManagerImpl)
    q = 'SELECT ' + ', '.join(cols or ['1']) + ' FROM ' + b['from'].replace('<WHERE_SUB_QUERY>', '') + ' WHERE ' + w + ' LIMIT 0'
    return re.sub(r"(?<![:\w]):\w+", 'NULL', q)
errs = 0
for b in sorted(beans.all_beans(), key=lambda b: b['path']):
    if not b['from']: continue
    q = sel(b)
    r = subprocess.run(['mariadb', '-uroot', 'financeiro', '-e', q], capture_output=True, text=True)
    if r.returncode:
        errs += 1
        print(b['simple'], '|', b['from'].strip()[:80].replace('\n',' '), '|', r.stderr.strip().split('\n')[-1][:200])
print('errors', errs, file=sys.stderr)
