#!/usr/bin/env python3
"""Stand-in for the servers the app talks to, which can't be had here: the club web service
(wsClub/), push registration (ws/adduser), the versions document (jsonApps), the licences PDF
(imprimir_carnet.php), the club's crest (escudo.png) and the documents that the data links
to. One process on 127.0.0.1, port 443 with TLS (a certificate for the names in stubs/hosts)
and port 80. Its state is kept in memory from seed.json, so every run starts from the same data.

  server.py --make-certs DIR   make DIR/cert.pem, DIR/key.pem and DIR/truststore.p12, then exit
  server.py --wait             wait until both ports answer, then exit
  server.py --certs DIR        serve
"""
import argparse
import json
import os
import secrets
import socket
import ssl
import subprocess
import sys
import threading
import time
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
HOSTS = os.path.join(HERE, '..', 'hosts')
PUBLIC_DOCS = 'https://docs.club-service.example'
SESSION_OVER = '20'


def pdf(lines):
    """A one-page PDF with each line of text in Helvetica."""
    def esc(text):
        return text.replace('\\', '\\\\').replace('(', '\\(').replace(')', '\\)')
    body = 'BT /F1 12 Tf 14 TL 56 780 Td ' + ' '.join('(%s) Tj T*' % esc(l) for l in lines) + ' ET'
    stream = body.encode('cp1252', 'replace')
    objects = [b'<< /Type /Catalog /Pages 2 0 R >>',
               b'<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
               b'<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] '
               b'/Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>',
               b'<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>',
               b'<< /Length %d >>\nstream\n' % len(stream) + stream + b'\nendstream']
    out = bytearray(b'%PDF-1.4\n')
    offsets = []
    for number, obj in enumerate(objects, 1):
        offsets.append(len(out))
        out += b'%d 0 obj\n' % number + obj + b'\nendobj\n'
    xref = len(out)
    out += b'xref\n0 %d\n0000000000 65535 f \n' % (len(objects) + 1)
    out += b''.join(b'%010d 00000 n \n' % o for o in offsets)
    out += b'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objects) + 1, xref)
    return bytes(out)


class Club:
    """The club service's state and rules."""

    def __init__(self, seed):
        self.lock = threading.Lock()
        self.accounts = seed['accounts']
        self.teams = seed['teams']
        self.matches = seed['matches']
        self.members = seed['members']
        self.players = seed['players']
        self.documents = seed['documents']
        self.latest_version = seed['latestVersion']
        self.sessions = {}
        self.devices = {}
        self.uploads = {}

    def account(self, form, any_kind=False):
        """The account that the form's token belongs to, if the token is known and (for the club
        service) was issued to an account of the kind the form's isClub names."""
        account = self.sessions.get(form.get('token', ''))
        if account is None or any_kind:
            return account
        return account if str(account['isClub']) == form.get('isClub', '1') else None

    def team(self, team_id):
        return next((t for t in self.teams if str(t['idEquipo']) == str(team_id)), None)

    def login(self, form):
        account = next((a for a in self.accounts if a['usuario'] == form.get('usuario')), None)
        if account is None or account['password'] != form.get('password'):
            return {'status': 'ko', 'error': 'Usuario o contraseña incorrectos'}
        token = secrets.token_hex(16)
        self.sessions[token] = account
        login = {k: account[k] for k in ('id', 'nombre', 'urlClub', 'isClub')}
        login.update(token=token, date=datetime.now().strftime('%Y-%m-%d %H:%M:%S'),
                     fecha_expiracion=None)
        return {'status': 'ok', 'response': login}

    def teams_by_club(self, form):
        return {'status': 'ok', 'teams': self.teams}

    def team_matches(self, form):
        if self.team(form.get('teamID')) is None:
            return {'status': 'ko', 'error': 'Equipo desconocido'}
        key = '%s/%s' % (form.get('teamID'), form.get('competitionID'))
        return {'status': 'ok', 'matches': self.matches.get(key, [])}

    def team_members(self, form):
        if self.team(form.get('teamID')) is None:
            return {'status': 'ko', 'error': 'Equipo desconocido'}
        members = sorted(self.members.get(str(form.get('teamID')), []), key=lambda m: m['rol'])
        return {'status': 'ok', 'members': members}

    def club_players(self, form):
        return {'status': 'ok', 'players': self.players}

    def update_uniforms(self, form):
        team = self.team(form.get('teamID'))
        if team is None:
            return {'status': 'ko', 'error': 'Equipo desconocido'}
        fields = {'GoalkeeperShirt': 'goalkeeper_shirt', 'GoalkeeperShorts': 'goalkeeper_shorts',
                  'PlayerShirt': 'shirt', 'PlayerShorts': 'shorts'}
        for index, prefix in enumerate(('first', 'second')):
            if index >= len(team['uniforms']):
                break
            uniform = team['uniforms'][index]
            for field, garment in fields.items():
                colours = (form.get(prefix + field) or '').split(',')
                uniform[garment + '_1'] = colours[0] or None
                uniform[garment + '_2'] = colours[1] if len(colours) > 1 else None
        return {'status': 'ok'}

    def new_document(self, form, file_bytes):
        match = next((m for ms in self.matches.values() for m in ms
                      if str(m['id']) == form.get('match_id')), None)
        if match is None or not file_bytes:
            return {'status': 'ko', 'error': 'Documento no válido'}
        name = '/uploads/%d-%s.pdf' % (len(self.uploads) + 1, match['id'])
        self.uploads[name] = file_bytes
        kind = 'comp' if form.get('is_allegation') == 'true' else 'apel'
        match['recurso_' + kind] = PUBLIC_DOCS + name
        match['fecha_recurso_' + kind] = datetime.now().strftime('%Y-%m-%d %H:%M:%S')
        match['tipo_recurso_' + kind] = 1 if form.get('is_local') == 'true' else 2
        return {'status': 'ok'}

    def licences(self, query):
        if self.account({'token': query.get('token', '')}, any_kind=True) is None:
            return None
        team = self.team(query.get('id_equipo'))
        if team is None or team['id_temporada'] != query.get('id_temporada'):
            return None
        kind = 'nacionales' if query.get('nac') == '1' else 'autonómicas'
        lines = ['Licencias %s - %s' % (kind, team['nombreEquipo']), 'Temporada ' + team['id_temporada']]
        lines += ['%s (%s)' % (m['name'], m['rol']) for m in self.members.get(str(team['idEquipo']), [])]
        return pdf(lines)

    def document(self, path):
        if path in self.uploads:
            return self.uploads[path]
        if path in self.documents:
            return pdf(self.documents[path])
        return None


SERVICES = {'getTeamsByClub': Club.teams_by_club, 'getTeamMatches': Club.team_matches,
            'teamMembers': Club.team_members, 'clubPlayers': Club.club_players,
            'updateUniforms': Club.update_uniforms}


def multipart(raw, content_type):
    """The text fields and the file of a multipart/form-data body."""
    boundary = content_type.split('boundary=')[1].split(';')[0].strip('"').encode()
    form, file_bytes = {}, None
    for chunk in raw.split(b'--' + boundary)[1:-1]:
        head, _, body = chunk[2:-2].partition(b'\r\n\r\n')
        disposition = next(line for line in head.decode().split('\r\n')
                           if line.lower().startswith('content-disposition'))
        params = dict(p.strip().split('=', 1) for p in disposition.split(';')[1:])
        if 'filename' in params:
            file_bytes = body
        else:
            form[params['name'].strip('"')] = body.decode()
    return form, file_bytes


class Handler(BaseHTTPRequestHandler):
    club = None

    def send(self, code, body, content_type):
        self.send_response(code)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj):
        self.send(200, json.dumps(obj).encode(), 'application/json; charset=utf-8')

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        with self.club.lock:
            if url.path == '/jsonApps':
                self.send_json({'com.velvenex.misquadclub': {'versionName': self.club.latest_version}})
                return
            if url.path == '/img/escudo.png':
                with open(os.path.join(HERE, 'escudo.png'), 'rb') as crest:
                    self.send(200, crest.read(), 'image/png')
                return
            body = self.club.licences(query) if url.path == '/imprimir_carnet.php' else self.club.document(url.path)
        if body is None:
            self.send(404, b'Not found', 'text/plain')
        else:
            self.send(200, body, 'application/pdf')

    def do_POST(self):
        length = int(self.headers.get('Content-Length', 0))
        raw = self.rfile.read(length)
        content_type = self.headers.get('Content-Type', '')
        file_bytes = None
        if content_type.startswith('multipart/form-data'):
            form, file_bytes = multipart(raw, content_type)
        else:
            form = {k: v[0] for k, v in parse_qs(raw.decode()).items()}
        path = urlsplit(self.path).path
        with self.club.lock:
            if path == '/ws/adduser':
                if not form.get('token'):
                    self.send(400, b'token missing', 'text/plain')
                    return
                self.club.devices[form['token']] = {'pid': form.get('pid'), 'sistem': form.get('sistem')}
                self.send_json({'status': 'ok'})
                return
            method = path.rsplit('/', 1)[-1]
            if path == '/wsClub/loginClub':
                self.send_json(self.club.login(form))
            elif not path.startswith('/wsClub/') or (method not in SERVICES and method != 'newDocument'):
                self.send(404, b'Not found', 'text/plain')
            elif self.club.account(form) is None:
                self.send_json({'status': 'ko', 'error': SESSION_OVER})
            elif method == 'newDocument':
                self.send_json(self.club.new_document(form, file_bytes))
            else:
                self.send_json(SERVICES[method](self.club, form))

    def log_message(self, fmt, *args):
        sys.stderr.write('stub-server: %s\n' % (fmt % args))


def host_names():
    with open(HOSTS) as hosts:
        return [name for line in hosts if line.strip() and not line.startswith('#')
                for name in line.split()[1:]]


def make_certs(directory):
    os.makedirs(directory, exist_ok=True)
    cert, key, store = (os.path.join(directory, n) for n in ('cert.pem', 'key.pem', 'truststore.p12'))
    if os.path.exists(store):
        return
    san = ','.join('DNS:' + name for name in host_names())
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650',
                    '-subj', '/CN=club-stub-server', '-addext', 'subjectAltName=' + san,
                    '-keyout', key, '-out', cert], check=True, capture_output=True)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'club-stub-server', '-file', cert,
                    '-keystore', store, '-storetype', 'PKCS12', '-storepass', 'changeit'],
                   check=True, capture_output=True)


def wait(seconds=30):
    deadline = time.time() + seconds
    for port in (443, 80):
        while True:
            try:
                socket.create_connection(('127.0.0.1', port), timeout=1).close()
                break
            except OSError:
                if time.time() > deadline:
                    sys.exit('stub server did not start on port %d' % port)
                time.sleep(0.2)


def serve(directory, seed_path):
    make_certs(directory)
    with open(seed_path, encoding='utf-8') as seed:
        Handler.club = Club(json.load(seed))
    tls = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(directory, 'cert.pem'), os.path.join(directory, 'key.pem'))
    tls.socket = context.wrap_socket(tls.socket, server_side=True)
    plain = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    threading.Thread(target=plain.serve_forever, daemon=True).start()
    tls.serve_forever()


if __name__ == '__main__':
    parser = argparse.ArgumentParser()
    parser.add_argument('--certs')
    parser.add_argument('--make-certs')
    parser.add_argument('--wait', action='store_true')
    parser.add_argument('--seed', default=os.path.join(HERE, 'seed.json'))
    args = parser.parse_args()
    if args.make_certs:
        make_certs(args.make_certs)
    elif args.wait:
        wait()
    else:
        serve(args.certs, args.seed)
