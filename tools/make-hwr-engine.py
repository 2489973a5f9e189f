#!/usr/bin/env python3
"""Writes src/main/assets/engines/english, the handwriting engine the gesture-search pad loads
(HwrView.loadEngine through me.sinu.thulika.entity.Engine.restore).

No trained English engine can be had, so the engine is in its plainest working form: one
reference grid per capital letter, each grid being that letter's weights in the MultiSOM. A grid
is made from a simple description of how the letter is written: its strokes as lines through
points in a box 0..1 wide and high (y grows downwards). They are drawn into the grid exactly as
HwrView draws a stroke the user writes: the strokes' bounding box is scaled into the grid, centred,
each side stretched at most twice as much as the other, each line marks the cells it passes ('#', 1) and the cells touching those get
half ('+', 0.5), so that a stroke a cell off still comes near.

Run from the repository root: python3 tools/make-hwr-engine.py
"""
import math
import os

WIDTH, HEIGHT = 16, 16
STRETCH = 2.0



def arc(cx, cy, rx, ry, start, end, steps=12):
    """Points on an ellipse from angle start to end (degrees, 0 = right, 90 = down)."""
    return [(round(cx + rx * math.cos(math.radians(start + (end - start) * k / steps)), 3),
             round(cy + ry * math.sin(math.radians(start + (end - start) * k / steps)), 3))
            for k in range(steps + 1)]


# Each letter: a list of strokes, each stroke a list of (x, y) points.
LETTERS = {
    'A': [[(0.0, 1.0), (0.4, 0.0), (0.8, 1.0)], [(0.2, 0.55), (0.6, 0.55)]],
    'B': [[(0.0, 1.0), (0.0, 0.0), (0.55, 0.0), (0.7, 0.12), (0.7, 0.35), (0.55, 0.48), (0.0, 0.48),
           (0.6, 0.48), (0.8, 0.62), (0.8, 0.86), (0.6, 1.0), (0.0, 1.0)]],
    'C': [arc(0.4, 0.5, 0.4, 0.5, -40, -320)],
    'D': [[(0.0, 1.0), (0.0, 0.0)] + arc(0.0, 0.5, 0.75, 0.5, -90, 90) ],
    'E': [[(0.7, 0.0), (0.0, 0.0), (0.0, 1.0), (0.7, 1.0)], [(0.0, 0.5), (0.55, 0.5)]],
    'F': [[(0.7, 0.0), (0.0, 0.0), (0.0, 1.0)], [(0.0, 0.5), (0.55, 0.5)]],
    'G': [arc(0.4, 0.5, 0.4, 0.5, -40, -360) + [(0.8, 0.55), (0.45, 0.55)]],
    'H': [[(0.0, 0.0), (0.0, 1.0)], [(0.7, 0.0), (0.7, 1.0)], [(0.0, 0.5), (0.7, 0.5)]],
    'I': [[(0.0, 0.0), (0.0, 1.0)]],
    'J': [[(0.6, 0.0), (0.6, 0.8), (0.45, 1.0), (0.15, 1.0), (0.0, 0.8)]],
    'K': [[(0.0, 0.0), (0.0, 1.0)], [(0.7, 0.0), (0.0, 0.55)], [(0.2, 0.4), (0.7, 1.0)]],
    'L': [[(0.0, 0.0), (0.0, 1.0), (0.65, 1.0)]],
    'M': [[(0.0, 1.0), (0.0, 0.0), (0.45, 0.6), (0.9, 0.0), (0.9, 1.0)]],
    'N': [[(0.0, 1.0), (0.0, 0.0), (0.75, 1.0), (0.75, 0.0)]],
    'O': [arc(0.4, 0.5, 0.4, 0.5, -90, 270, 16)],
    'P': [[(0.0, 1.0), (0.0, 0.0), (0.55, 0.0), (0.75, 0.15), (0.75, 0.4), (0.55, 0.55), (0.0, 0.55)]],
    'Q': [arc(0.4, 0.5, 0.4, 0.5, -90, 270, 16), [(0.5, 0.7), (0.9, 1.05)]],
    'R': [[(0.0, 1.0), (0.0, 0.0), (0.55, 0.0), (0.75, 0.15), (0.75, 0.38), (0.55, 0.52), (0.0, 0.52),
           (0.25, 0.52), (0.75, 1.0)]],
    'S': [[(0.75, 0.1), (0.55, 0.0), (0.2, 0.0), (0.0, 0.15), (0.0, 0.35), (0.2, 0.48), (0.55, 0.52),
           (0.75, 0.65), (0.75, 0.87), (0.55, 1.0), (0.2, 1.0), (0.0, 0.9)]],
    'T': [[(0.0, 0.0), (0.8, 0.0)], [(0.4, 0.0), (0.4, 1.0)]],
    'U': [[(0.0, 0.0), (0.0, 0.62)] + arc(0.375, 0.62, 0.375, 0.38, 180, 0, 8) + [(0.75, 0.0)]],
    'V': [[(0.0, 0.0), (0.4, 1.0), (0.8, 0.0)]],
    'W': [[(0.0, 0.0), (0.25, 1.0), (0.5, 0.35), (0.75, 1.0), (1.0, 0.0)]],
    'X': [[(0.0, 0.0), (0.75, 1.0)], [(0.75, 0.0), (0.0, 1.0)]],
    'Y': [[(0.0, 0.0), (0.4, 0.5), (0.8, 0.0)], [(0.4, 0.5), (0.4, 1.0)]],
    'Z': [[(0.0, 0.0), (0.75, 0.0), (0.0, 1.0), (0.75, 1.0)]],
}


def grid(strokes, width=WIDTH, height=HEIGHT):
    """The same drawing as HwrView.sample(): returns height rows of width 0/1 cells."""
    xs = [x for s in strokes for x, _ in s]
    ys = [y for s in strokes for _, y in s]
    min_x, min_y = min(xs), min(ys)
    w, h = max(xs) - min_x, max(ys) - min_y
    scale_x = (width - 1) / w if w > 0 else float('inf')
    scale_y = (height - 1) / h if h > 0 else float('inf')
    scale = min(scale_x, scale_y)
    if scale == float('inf'):
        scale = 0.0
    # Each side may stretch to at most twice the shape-keeping scale: a narrow or a wide letter
    # fills the grid, a thin one (I) stays thin.
    scale_x = min(scale_x, STRETCH * scale)
    scale_y = min(scale_y, STRETCH * scale)
    off_x = ((width - 1) - w * scale_x) / 2
    off_y = ((height - 1) - h * scale_y) / 2
    cells = [[0] * width for _ in range(height)]

    def mark(x, y):
        gx = int(math.floor(off_x + (x - min_x) * scale_x + 0.5))
        gy = int(math.floor(off_y + (y - min_y) * scale_y + 0.5))
        cells[min(max(gy, 0), height - 1)][min(max(gx, 0), width - 1)] = 1

    for s in strokes:
        mark(*s[0])
        for (x0, y0), (x1, y1) in zip(s, s[1:]):
            length = max(abs(x1 - x0) * scale_x, abs(y1 - y0) * scale_y)
            steps = int(math.ceil(length * 2)) + 1
            for k in range(1, steps + 1):
                t = k / steps
                mark(x0 + (x1 - x0) * t, y0 + (y1 - y0) * t)
    return cells


def weights(cells):
    """The same thickening as HwrView.sample(): 1 on the line, 0.5 next to it, else 0."""
    height, width = len(cells), len(cells[0])
    out = [[0.0] * width for _ in range(height)]
    for y in range(height):
        for x in range(width):
            if cells[y][x]:
                out[y][x] = 1.0
            elif any(cells[yy][xx] for yy in range(max(0, y - 1), min(height, y + 2))
                     for xx in range(max(0, x - 1), min(width, x + 2))):
                out[y][x] = 0.5
    return out


def main():
    out = os.path.join('src', 'main', 'assets', 'engines', 'english')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w') as f:
        f.write('# Handwriting engine for the gesture-search pad, written by tools/make-hwr-engine.py.\n')
        f.write('# Header: language, grid width, grid height. Then per letter its symbol and its grid\n')
        f.write('# (one row per line, # = 1, + = 0.5, . = 0): the weights of that letter\'s MultiSOM neuron.\n')
        f.write('english %d %d\n' % (WIDTH, HEIGHT))
        for letter in sorted(LETTERS):
            f.write(letter + '\n')
            for row in weights(grid(LETTERS[letter])):
                f.write(''.join({1.0: '#', 0.5: '+', 0.0: '.'}[c] for c in row) + '\n')


if __name__ == '__main__':
    main()
