-- Stand-in for the Graph API's data (Facebook's social graph, an outside server that cannot be had here):
-- the server's own Graph tables, read and written by Graph.java. Run at every start; the seed rows are kept.
-- graph_profiles: pages and users, each with the access token that acts as it (user 1 for a user) and its
-- picture (a path under the server's files). graph_posts: the posts on a page's feed, newest = highest id;
-- picture is a path under the server's files; likes, comments and shares are counts; created in epoch seconds.
CREATE TABLE IF NOT EXISTS srv.graph_profiles (id TEXT PRIMARY KEY, name TEXT NOT NULL, token TEXT UNIQUE,
  user INTEGER NOT NULL DEFAULT 0, picture TEXT);
CREATE TABLE IF NOT EXISTS srv.graph_posts (id INTEGER PRIMARY KEY AUTOINCREMENT, pageid TEXT NOT NULL,
  fromid TEXT NOT NULL, type TEXT NOT NULL, message TEXT, name TEXT, caption TEXT, link TEXT, picture TEXT,
  likes INTEGER NOT NULL DEFAULT 0, comments INTEGER NOT NULL DEFAULT 0, shares INTEGER NOT NULL DEFAULT 0,
  created INTEGER NOT NULL);

-- The page of the home menu's Facebook item (its token is the app's global config 2253), and the user
-- that the sign-in stand-in (stubs/com/facebook/login/LoginManager) signs in.
INSERT OR IGNORE INTO graph_profiles (id, name, token, user, picture) VALUES
 ('ashraeevents', 'ASHRAE Events', 'ashraeevents-page-token', 0, 'graph/page.png'),
 ('100001', 'Demo Dale', 'stand-in-user-token', 1, 'graph/user.png');

-- 30 posts on the page, one every two hours back from now: 25 exhibitor notes, then statuses, a link and a photo.
INSERT OR IGNORE INTO graph_posts (id, pageid, fromid, type, message, likes, comments, created)
 WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 25)
 SELECT i, 'ashraeevents', 'ashraeevents', 'status', 'Exhibitor note ' || i || ': visit booth ' || (100 + i) || ' in the exhibit hall.',
  i % 7, i % 3, CAST(strftime('%s', 'now') AS INTEGER) - (31 - i) * 7200 FROM n;
INSERT OR IGNORE INTO graph_posts (id, pageid, fromid, type, message, name, caption, link, picture, likes, comments, shares, created) VALUES
 (26, 'ashraeevents', 'ashraeevents', 'status', 'The exhibit hall opens tomorrow at 10:00.', NULL, NULL, NULL, NULL, 4, 0, 0,
  CAST(strftime('%s', 'now') AS INTEGER) - 5 * 7200),
 (27, 'ashraeevents', 'ashraeevents', 'link', NULL, 'Conference agenda', 'All sessions, rooms and times', 'https://example.com/bee/agenda',
  NULL, 9, 2, 5, CAST(strftime('%s', 'now') AS INTEGER) - 4 * 7200),
 (28, 'ashraeevents', 'ashraeevents', 'photo', 'Green Heat shows its new heat pumps at booth 214.', NULL, NULL, NULL, 'ads/greenheat.png',
  15, 4, 1, CAST(strftime('%s', 'now') AS INTEGER) - 3 * 7200),
 (29, 'ashraeevents', '100001', 'status', 'Looking forward to the building performance track!', NULL, NULL, NULL, NULL, 2, 1, 0,
  CAST(strftime('%s', 'now') AS INTEGER) - 2 * 7200),
 (30, 'ashraeevents', 'ashraeevents', 'status', 'Registration opens at 7:30 in Hall B. Welcome to BEE 2026!', NULL, NULL, NULL, NULL, 12, 3, 2,
  CAST(strftime('%s', 'now') AS INTEGER) - 7200);
