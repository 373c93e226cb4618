-- Peripherals: documents (tote bag), upload picture, map, Twitter, Facebook, purchase.

-- 2253 Facebook page token: the page's token in the stand-in server's Graph data (stubs/server/graph.sql).
-- 2262 Twitter token: a placeholder (Twitter is not reachable here).
INSERT INTO GlobalConfig (Id, Name, Value) VALUES
 (2253, 'FBPageAccessToken', 'ashraeevents-page-token'),
 (2262, 'TwitterAccessToken', 'placeholder-twitter-token');

-- Object 12000200: event documents; field 1200020102 is the url DocumentManager downloads
-- (relative urls are served by the server under files/).
CREATE TABLE Document (Id INTEGER PRIMARY KEY, Name TEXT, Url TEXT);
INSERT INTO Document (Id, Name, Url) VALUES
 (1, 'Conference agenda', 'files/docs/agenda.pdf'),
 (2, 'Exhibit hall map', 'files/docs/hall-map.svg');

-- The attendee's picture (property 2300133), set by the upload through filter 12004430.
ALTER TABLE Attendee ADD COLUMN Icon TEXT;
INSERT OR IGNORE INTO Attendee (Id, FirstName, LastName, Company, Email, Vendor) VALUES
 (1001, 'Demo', 'Dale', 'BEE ASHRAE', 'demo@example.com', 0);

-- 12007011: the documents; 12007021: the signed-in attendee (@ctx); 12004430: store an
-- attendee's picture url (@Pm1 attendee id, @Pm2 url).
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12007011, 'SELECT Name, Url, Id FROM Document ORDER BY Id', NULL, NULL, NULL,
  '{"OT":12000200,"F":[{"I":1200020103,"T":1,"N":"Name"},{"I":1200020102,"T":1,"N":"Url"},{"I":1200020101,"T":10,"OT":12000200,"N":"Id"}]}'),
 (12007021, 'SELECT Id, FirstName, LastName, Company, Icon FROM Attendee WHERE Id = @ctx', NULL, NULL, NULL,
  '{"OT":23001,"F":[{"I":2300001,"T":10,"OT":23001,"N":"Id"},{"I":2300002,"T":1,"N":"First name"},{"I":2300003,"T":1,"N":"Last name"},{"I":2300004,"T":1,"N":"Company"},{"I":2300133,"T":19,"N":"Picture"}]}'),
 (12004430, 'UPDATE Attendee SET Icon = @Pm2 WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":23001,"F":[]}');

-- 12007010 Documents (12002762 from 61-tote.sql on): a list with ShowProgress (tap a row: Open, Download, Email, Delete).
-- 12007020 My profile: the signed-in attendee with Upload picture (13000178) and Buy (12000358).
INSERT INTO layoutstore (id, data, access) VALUES
 ('12007010', '{"L":{"I":12007010,"N":"Documents","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":12007012}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":12007012,"CT":1,"D":12007011,"LF":0,"N":"Documents","PA":0,"S":0,"T":0,"CD":[{"N":"ShowProgress","V":"true"},{"N":"UseCtxInFilter","V":"true"}]},"A":[],"M":{"OT":12000200,"F":[{"I":1200020103,"T":1,"N":"Name"},{"I":1200020102,"T":1,"N":"Url"},{"I":1200020101,"T":10,"OT":12000200,"N":"Id"}]}}]}', 0),
 ('12007020', '{"L":{"I":12007020,"N":"My profile","LT":0,"SL":1,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":12007022}],"PS":[{"P":-1,"E":8,"S":0,"T":7}]},"C":[{"C":{"I":12007022,"CT":2,"D":12007021,"LF":12007021,"N":"My profile","PA":0,"S":0,"T":0,"CA":[{"A":13000178,"N":"Upload picture","CX":1,"P":1},{"A":12000358,"N":"Buy full access","CX":1,"P":2}]},"A":[{"I":13000178,"N":"Upload picture","T":0,"PD":false,"MO":0,"SU":"","S":"","M":"","P":"2300133","E":0,"C":0,"O":0,"DA":0},{"I":12000358,"N":"Buy full access","T":0,"PD":false,"MO":0,"SU":"","S":"","M":"","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23001,"F":[{"I":2300001,"T":10,"OT":23001,"N":"Id"},{"I":2300002,"T":1,"N":"First name"},{"I":2300003,"T":1,"N":"Last name"},{"I":2300004,"T":1,"N":"Company"},{"I":2300133,"T":19,"N":"Picture","CI":[12007023]}],"CN":[{"I":12007023,"T":0,"DM":[{"IN":0,"X":200,"Y":200}]}]}}]}', 0);

INSERT INTO versionstore (id, data, access) VALUES ('17_12007010', '1', 0), ('17_12007020', '1', 0);

-- Home menu items 70-74: Documents, My profile, Facebook (-100, data = page id), Twitter (-101,
-- data = hashtags), and the venue (a geo: location: the map options).
UPDATE layoutstore SET data = json_insert(data,
  '$.C[0].M.M.MC[#]', json('{"O":70,"IT":70}'), '$.C[0].M.IT[#]', json('{"I":70,"T":17,"D":"12007010","N":"Documents"}'),
  '$.C[0].M.M.MC[#]', json('{"O":71,"IT":71}'), '$.C[0].M.IT[#]', json('{"I":71,"T":17,"D":"12007020","N":"My profile"}'),
  '$.C[0].M.M.MC[#]', json('{"O":72,"IT":72}'), '$.C[0].M.IT[#]', json('{"I":72,"T":-100,"D":"ashraeevents","N":"Facebook"}'),
  '$.C[0].M.M.MC[#]', json('{"O":73,"IT":73}'), '$.C[0].M.IT[#]', json('{"I":73,"T":-101,"D":"#ASHRAE #BEE2026","N":"Twitter"}'),
  '$.C[0].M.M.MC[#]', json('{"O":74,"IT":74}'), '$.C[0].M.IT[#]', json('{"I":74,"T":0,"D":"geo:33.7580,-84.3966?q=285 Andrew Young International Blvd NW, Atlanta, GA(Georgia World Congress Center)","N":"Venue map"}'))
 WHERE id = '12002367';
