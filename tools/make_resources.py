#!/usr/bin/env python3
"""Writes the placeholder resources into src/main/resources: the real art, models, texts and sounds
are not part of this project. Images are one plain colour, each at least as large as every region the
code cuts from it; models are node trees in the stand-in M3G Loader's text form (stubs/); language
files hold, for each string, its own index in digits, encoded as each font's drawNumber encodes
digits; sounds are short silent WAVs. Run: python3 tools/make_resources.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

def png(name, w, h, rgb):
    row = b'\0' + bytes(rgb) * w
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))
    write(name, data)

def write(name, data):
    path = os.path.join(OUT, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)

GREY, DARK, LIGHT, RED, GREEN, BLUE, YELLOW = (128, 128, 128), (60, 60, 60), (200, 200, 200), (200, 40, 40), (40, 160, 40), (40, 80, 200), (230, 200, 40)

# name: (width, height, colour); sizes cover the drawRegion strips (digits, glyph tables, gauges)
IMAGES = {
    '7s_Tyre': (16, 16, DARK), '7s_Mobi3D': (120, 60, BLUE), '7s_Logo': (120, 60, RED),
    '7s_poster': (200, 240, BLUE), '7s_score': (100, 20, GREY), 'worngWay': (100, 30, RED),
    '7s_SpeedoMeter': (70, 70, DARK), '7s_Pos': (30, 20, GREY), '7s_Lap': (30, 20, GREY),
    '7s_SpeedoMeterFont': (120, 16, LIGHT), '7s_LapPosFontBig': (70, 20, LIGHT),
    '7s_LapPosFontSmall': (46, 16, LIGHT), '7s_TimeFont': (115, 14, LIGHT), '7s_Watch': (20, 20, GREY),
    'left': (20, 20, YELLOW), 'right': (20, 20, YELLOW), '7s_PlayerImage': (6, 6, GREEN),
    '7s_EnemyImage': (6, 6, RED), '7s_Finish': (120, 40, GREEN), '7s_Failed': (120, 40, RED),
    '1': (30, 30, YELLOW), '2': (30, 100, LIGHT), '3': (30, 30, GREY), '7s_down': (14, 10, LIGHT),
    '7s_oops': (120, 40, RED), '7s_winFlag': (40, 30, GREEN), '7s_failFlag': (40, 30, RED),
    '7s_model': (60, 60, GREY), '7s_PointsFont': (150, 16, YELLOW), '7s_ckpt': (100, 30, BLUE),
    '7s_StuntImg': (70, 20, GREY), '7s_Star': (20, 20, YELLOW), '7s_back': (30, 14, LIGHT),
    '7s_lock': (16, 16, GREY), '7s_worldMap': (240, 180, GREEN), '7s_worldMapStrip': (240, 7, DARK),
    '7s_headingFont': (160, 280, LIGHT), 'flare_mud': (8, 8, (110, 80, 40)), 'flare_snow': (8, 8, LIGHT),
    '7s_border': (3, 20, GREY), '7s_left': (20, 16, LIGHT), '7s_right': (20, 16, LIGHT),
    '7s_result': (180, 60, DARK), '7s_spec': (100, 60, DARK),
    '7s_Font': (144, 360, LIGHT), '7s_FontHi': (144, 360, YELLOW), '7s_FontBig': (144, 420, LIGHT),
}
for i in range(1, 5):
    IMAGES['bike%d' % i] = (16, 16, (60 * i, 80, 120))
    IMAGES['rider/%d' % i] = (16, 16, (120, 60 * i, 80))
for i in range(1, 7):
    IMAGES['7s_Track%d' % i] = (65, 65, GREEN)
    IMAGES['bg%d' % i] = (240, 120, (120, 170, 230) if i < 5 else (220, 230, 240))

# the node trees the code reaches: bike children 0 (body mesh, front wheel) and 1 (rear assembly),
# a third child so that the rider added by the garage is child 3; one track, env and trees child per
# section of GameLevel.resetRace's bounds; four start lights
BIKE = ['0 group', '1 group', '2 mesh', '2 mesh', '1 group', '2 mesh', '2 mesh', '1 mesh']
GROUP = ['0 group', '1 mesh']
SECTIONS = {1: 11, 2: 10, 3: 14, 4: 14, 5: 14, 6: 14}
MODELS = {'7s_rider': GROUP, '7s_Garrage': GROUP, '7s_StartGate': GROUP, 'pointer': GROUP,
          'checkPoint': GROUP, 'stareffect': GROUP, 'star': ['0 mesh'], '7s_321go': ['0 group'] + ['1 mesh'] * 4}
for i in range(1, 5):
    MODELS['bike%d' % i] = BIKE
for i, n in SECTIONS.items():
    for kind in ('track', 'env', 'trees'):
        MODELS['%s%d' % (kind, i)] = ['0 group'] + ['1 mesh'] * n

def strings(count, offset):
    data = b''
    for i in range(count):
        data += b''.join(struct.pack('>h', ord(c) - offset) for c in str(i)) + struct.pack('>h', -1)
    return data

def wav(name):
    frames = b'\x80' * 800  # 0.1 s of 8-bit silence at 8 kHz
    write(name, b'RIFF' + struct.pack('<I', 36 + len(frames)) + b'WAVEfmt ' +
          struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(frames)) + frames)

for name, (w, h, rgb) in IMAGES.items():
    png(name + '.png', w, h, rgb)
for name, lines in MODELS.items():
    write(name + '.m3g', ('\n'.join(lines) + '\n').encode())
for lang in ('En', 'De', 'Fr', 'It', 'Esp'):
    write('7s_%s.dat' % lang, strings(129, 32))
    write('7s_%s_Big.dat' % lang, strings(17, 32))
    write('7s_%s_Head.dat' % lang, strings(16, 46))
wav('menu.wav')
wav('race.wav')
