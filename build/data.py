#!/usr/bin/env python3
"""Makes the game data from Debian's dictionaries (apt-get install hunspell-el wspanish openssl).

Writes the Greek levels src/main/levels/11|13/NN.csv (plain CSV, as GameView.loadLevel reads them)
and the word lists e1, e2, w1, esp_w5..esp_w8 and esp_e1 into src/main/res/raw, encrypted as
AssetDecryptor reads them. Run from the project root; the output is the same on every run.
"""
import collections, os, random, re, subprocess, unicodedata

KEY, IV = b"REPLACE_WITH_AES_KEY_24B", b"DR0yBO:%86rHM5Oz"  # as in AssetDecryptor (AES-192)
RAW, LEVELS = "src/main/res/raw", "src/main/levels"
# Key words picked by hand among everyday words; the other words come from the dictionary.
LEVEL_KEYS = {11: "ΑΓΟΡΙ ΑΣΤΕΡΙ ΚΑΡΠΟΣ ΠΟΛΕΜΙΑ", 13: "ΑΜΠΕΛΟΣ ΑΡΙΘΜΟΣ ΜΑΓΕΙΡΑΣ ΔΙΑΣΤΗΜΑ"}
LEVEL_WORDS = {"ΑΓΟΡΙ": 4, "ΑΣΤΕΡΙ": 5, "ΚΑΡΠΟΣ": 6, "ΠΟΛΕΜΙΑ": 7,
               "ΑΜΠΕΛΟΣ": 8, "ΑΡΙΘΜΟΣ": 9, "ΜΑΓΕΙΡΑΣ": 10, "ΔΙΑΣΤΗΜΑ": 11}
W1_KEYS = ("ΠΑΡΑΘΥΡΟ ΜΑΘΗΤΡΙΑ ΔΑΣΚΑΛΟΣ ΛΟΥΛΟΥΔΙ ΜΟΥΣΙΚΟΣ ΚΑΡΕΚΛΕΣ ΝΤΟΜΑΤΕΣ ΤΡΑΓΟΥΔΙ "
           "ΧΕΙΜΩΝΑΣ ΚΕΦΑΛΑΙΟ ΘΕΑΤΡΙΚΟ ΠΡΑΣΙΝΟΣ")
ESP_KEYS = {5: "CARTA PLATO TORRE CORAL PASTO NOCHE CIELO PERRO PLAYA LETRA PIANO PERLA",
            6: "TIERRA PASTOR CAMINO MADERA PIEDRA PLANTA MARINO CORONA PALOMA CAMISA CARTEL PELOTA",
            7: "CANCIÓN MONTAÑA CAPITÁN LÁMPARA MAESTRO CAMPANA ESCUELA VENTANA CUCHARA PALABRA "
               "CORDERO PINTURA",
            8: "PROTESTA MARIPOSA PIMIENTA ESCRITOR PANTALÓN CAMARERO TORMENTA OPERARIO PESCADOR "
               "CANTANTE REMOLINO ESTRELLA"}


def load(path, enc, alphabet, fold):
    """Dictionary entries not starting with a capital, folded to upper case, of 3 to 8 tiles."""
    words = set()
    for w in open(path, encoding=enc):
        w = w.strip()
        if w and w[0].islower():
            w = fold(w).upper()
            if re.fullmatch("[%s]{3,8}" % alphabet, w):
                words.add(w)
    return sorted(words)


def greek(w):
    """Drops tonos and dialytika: ά -> α, ϊ -> ι (upper case has no final sigma)."""
    return "".join(c for c in unicodedata.normalize("NFD", w) if not unicodedata.combining(c))


def spanish(w):
    return unicodedata.normalize("NFC", w)


def spelt(words, key, low):
    """The words of low..len(key) letters spelt from the key's letters, each tile used once."""
    kc = collections.Counter(key)
    return [w for w in words if w != key and low <= len(w) <= len(key) and set(w) <= kc.keys()
            and not collections.Counter(w) - kc]


def word_sets(words, keys, low):
    """One line per key: the key, then 9..11 words spelt from it, longer words first."""
    keys, lines, rnd = keys.split(), [], random.Random(7)
    for key in keys:
        subs = [w for w in spelt(words, key, low) if w not in keys]
        long_ = [w for w in subs if len(w) > 3]
        rnd.shuffle(long_)
        pick = long_[:11] + sorted(w for w in subs if len(w) == 3)[:max(0, 11 - len(long_))]
        assert len(pick) >= 9, key
        lines.append(",".join([key] + sorted(pick, key=lambda w: (-len(w), w))))
    return lines


def crossword(key, words, size, count):
    """Lays the key across the middle, then adds words crossing it as a real crossword does."""
    grid, dirs, placed = {}, collections.defaultdict(set), []

    def fits(w, r, c, dr, dc):
        if not (0 <= r and 0 <= c and r + dr * (len(w) - 1) < size and c + dc * (len(w) - 1) < size):
            return -1
        if (r - dr, c - dc) in grid or (r + dr * len(w), c + dc * len(w)) in grid:
            return -1
        cross = 0
        for i, ch in enumerate(w):
            p = (r + dr * i, c + dc * i)
            if p in grid:
                if grid[p] != ch or (dr, dc) in dirs[p]:
                    return -1
                cross += 1
            elif (p[0] + dc, p[1] + dr) in grid or (p[0] - dc, p[1] - dr) in grid:
                return -1
        return cross

    def put(w, r, c, dr, dc):
        for i, ch in enumerate(w):
            grid[(r + dr * i, c + dc * i)] = ch
            dirs[(r + dr * i, c + dc * i)].add((dr, dc))
        placed.append(w)

    put(key, size // 2, (size - len(key)) // 2, 0, 1)
    rnd = random.Random(key)
    cands = spelt(words, key, 4)
    rnd.shuffle(cands)
    for w in cands:
        if len(placed) == count:
            break
        best = max(((fits(w, r, c, dr, dc), -abs(r - size // 2) - abs(c - size // 2), r, c, dr, dc)
                    for r in range(size) for c in range(size) for dr, dc in ((0, 1), (1, 0))))
        if best[0] > 0:
            put(w, *best[2:])
    assert len(placed) == count, key
    first = (size // 2, (size - len(key)) // 2)  # the key's first letter is shown
    cells = {(r, c): ("$" if (r, c) == first else "") + ch for (r, c), ch in grid.items()}
    dr, dc = ((size - 1 - max(p[i] for p in grid) - min(p[i] for p in grid)) // 2 for i in (0, 1))
    rows = [[cells.get((r - dr, c - dc), "*") for c in range(size)] for r in range(size)]
    return "\n".join(",".join(row) for row in rows) + "\n" + ",".join(sorted(key)) + ",*\n"


def encrypt(name, text):
    subprocess.run(["openssl", "enc", "-aes-192-cbc", "-K", KEY.hex(), "-iv", IV.hex(),
                    "-out", os.path.join(RAW, name)], input=text.encode("utf-8"), check=True)


def join(words, sep):
    return "\n".join(sep.join(words[i:i + 20]) for i in range(0, len(words), 20)) + "\n"


el = load("/usr/share/hunspell/el_GR.dic", "iso-8859-7", "ΑΒΓΔΕΖΗΘΙΚΛΜΝΞΟΠΡΣΤΥΦΧΨΩ", greek)
es = load("/usr/share/dict/spanish", "utf-8", "A-ZÁÉÍÓÚÑ", spanish)
e1 = set()
for size, keys in LEVEL_KEYS.items():
    os.makedirs(os.path.join(LEVELS, str(size)), exist_ok=True)
    for n, key in enumerate(keys.split(), 1):
        with open(os.path.join(LEVELS, str(size), "%02d.csv" % n), "w", encoding="utf-8") as f:
            f.write(crossword(key, el, size, LEVEL_WORDS[key]))
        e1.update([key] + spelt(el, key, 3))
w1 = word_sets(el, W1_KEYS, 4)
e2 = set(W1_KEYS.split()).union(*(spelt(el, k, 4) for k in W1_KEYS.split())) - e1
encrypt("e1", join(sorted(e1), ","))
encrypt("e2", join(sorted(e2), ","))
encrypt("w1", "\n".join(w1) + "\n")
esp_e1 = set()
for n, keys in ESP_KEYS.items():
    encrypt("esp_w%d" % n, "\n".join(word_sets(es, keys, 3)) + "\n")
    for key in keys.split():
        esp_e1.update([key] + spelt(es, key, 3))
encrypt("esp_e1", join(sorted(esp_e1), "\t"))
