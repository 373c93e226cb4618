-- Forms, web pages, navigation and ads: the guest form, its web page,
-- the floor plan, the sponsors layout with its ad cell, Change Password (-9), the event list and the
-- data they use.

-- Object 40001: guests an attendee brings. Dirty marks a row saved on the device and not yet sent
-- by forward sync. AuditLog: the rows auditAction writes (ad taps among them).
CREATE TABLE Guest (Id INTEGER PRIMARY KEY, Name TEXT, Email TEXT, Company TEXT, Dirty INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS AuditLog (Id TEXT, ActionId TEXT, Param TEXT, ObjectType TEXT, ObjectInstance TEXT, AuditData TEXT, UserId TEXT);
INSERT INTO MCSchema (cId, cVersion, cType, cScript, cObjectType) VALUES
 (4001, 2, 1, 'CREATE TABLE IF NOT EXISTS Guest (Id INTEGER PRIMARY KEY, Name TEXT, Email TEXT, Company TEXT, Dirty INTEGER NOT NULL DEFAULT 0)', 40001),
 (4002, 2, 1, 'CREATE TABLE IF NOT EXISTS AuditLog (Id TEXT, ActionId TEXT, Param TEXT, ObjectType TEXT, ObjectInstance TEXT, AuditData TEXT, UserId TEXT)', 0);
INSERT INTO Guest (Id, Name, Email, Company) VALUES (1, 'Grace Hill', 'grace@example.org', 'Hill Mechanical');

INSERT INTO MCSyncObject (cObjectType, cSchemaSQL, cExistenceSQL, cInsertSQL, cUpdateSQL, cDeleteSQL, cForwardSyncSQL, cForwardSyncUpdateFilter, cRunSchema, cNeedsLogin, cClientDB) VALUES
 (40001, NULL, 'SELECT 1 FROM Guest WHERE Id = ?', 'INSERT OR REPLACE INTO Guest (Id, Name, Email, Company) VALUES (?, ?, ?, ?)', NULL, 'DELETE FROM Guest WHERE Id = ?1',
  'SELECT Id, Name, Email, Company FROM Guest WHERE Dirty = 1', 40000035, 0, 1, 1);

-- 40000030 loads a guest by id; 40000031 saves the form's fields (Id, Name, Email, Company), a new
-- guest (no id) taking the next id, and answers the id; 40000032 deletes; 40000033 the floor
-- plan's SVG and query; 40000035 marks a forward-synced guest (@Pm1 id sent, @Pm2 id stored).
-- 12002251 inserts an audit row (auditAction).
INSERT OR IGNORE INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (40000030, 'SELECT Id, Name, Email, Company FROM Guest WHERE Id = @Pm1', NULL, NULL, NULL,
  '{"OT":40001,"F":[{"I":4000101,"T":10,"OT":40001,"PA":"Id","N":"Id"},{"I":4000102,"T":1,"PA":"Name","N":"Name"},{"I":4000103,"T":1,"PA":"Email","N":"E-mail"},{"I":4000104,"T":1,"PA":"Company","N":"Company"}]}'),
 (40000031, 'INSERT OR REPLACE INTO Guest (Id, Name, Email, Company, Dirty) VALUES (CASE WHEN CAST(@Pm1 AS INTEGER) > 0 THEN CAST(@Pm1 AS INTEGER) ELSE (SELECT IFNULL(MAX(Id), 0) + 1 FROM Guest) END, @Pm2, @Pm3, @Pm4, 1) RETURNING Id', NULL, NULL, NULL,
  '{"OT":40001,"F":[{"I":4000101,"T":10,"OT":40001,"PA":"Id","N":"Id"}]}'),
 (40000032, 'DELETE FROM Guest WHERE Id = CAST(@Pm1 AS INTEGER)', NULL, NULL, NULL, '{"OT":40001,"F":[]}'),
 (40000033, 'SELECT ''floorplan.svg'', ''&hall=A''', NULL, NULL, NULL, '{"OT":0,"F":[{"I":1,"T":1,"N":"Path"},{"I":2,"T":1,"N":"Query"}]}'),
 (40000035, 'UPDATE Guest SET Dirty = 0, Id = CAST(@Pm2 AS INTEGER) WHERE Id = CAST(@Pm1 AS INTEGER)', NULL, NULL, NULL, '{"OT":40001,"F":[]}'),
 (12002251, 'INSERT INTO AuditLog (Id, ActionId, Param, ObjectType, ObjectInstance, AuditData, UserId) VALUES (@Pm1, @Pm2, @Pm3, @Pm4, @Pm5, @Pm6, @Pm7)', NULL, NULL, NULL, '{"OT":0,"F":[]}');

-- Ads (object 20012): two banners that rotate in the ad cell, and the class-3 ad of the social headers.
INSERT INTO Advertisement (cId, cClass, cName, cLinkURL, cAltText, cImageURL, cTargetLayout, cTargetInstance, cTargetKeyPropId, cImageURL2, cImageURL3, cImageURL4, cTargetSqlite) VALUES
 (401, 1, 'CoolAir Systems', 'https://www.example.com/coolair', 'CoolAir Systems', './ads/coolair.png', 0, 0, 0, './ads/coolair.png', './ads/coolair.png', './ads/coolair.png', ''),
 (402, 1, 'GreenHeat Pumps', 'https://www.example.com/greenheat', 'GreenHeat Pumps', './ads/greenheat.png', 0, 0, 0, './ads/greenheat.png', './ads/greenheat.png', './ads/greenheat.png', ''),
 (403, 3, 'Event partner', 'https://www.ashrae.org/', 'Event partner', './ads/partner.png', 0, 0, 0, './ads/partner.png', './ads/partner.png', './ads/partner.png', '');

-- Layouts: 40000010 My guest (form), 40000020 Guest information (web page), 40000022 Floor plan,
-- 40000050 Sponsors (ad cell and a page), 12000835 Change Password.
INSERT INTO layoutstore (id, data, access) VALUES
 ('40000010', '{"L":{"I":40000010,"N":"My guest","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":40000011}],"PS":[{"P":0,"E":2,"S":0,"CP":-1,"L":0,"T":8,"TP":0},{"P":0,"E":3,"S":0,"CP":-1,"L":0,"T":5,"TP":0},{"P":0,"E":4,"S":0,"CP":-1,"L":40000020,"T":0,"TP":0}]},"C":[{"C":{"I":40000011,"CT":2,"D":40000030,"LF":40000030,"N":"My guest","PA":0,"S":0,"T":0,"CA":[{"A":-1,"N":"New","P":1},{"A":-2,"N":"Save","CX":2,"P":2,"VA":1},{"A":-3,"N":"Cancel","P":3},{"A":-4,"N":"Delete","CX":2,"P":4},{"A":40000041,"N":"Register at the desk","CX":2,"P":5,"VA":1},{"A":40000042,"N":"About guests","CX":3,"P":6},{"A":40000043,"N":"Pause auto sync","P":7},{"A":-9,"N":"Change Password","P":8}]},"A":[{"I":-1,"N":"New","T":0,"PD":true,"MO":0,"SU":"","S":"","M":"","P":"","E":0,"C":0,"O":0,"DA":0},{"I":-2,"N":"Save","T":0,"PD":true,"MO":5,"SU":"","S":"","M":"","P":"40000031","E":2,"C":0,"O":0,"DA":0},{"I":-3,"N":"Cancel","T":0,"PD":true,"MO":0,"SU":"","S":"","M":"","P":"","E":0,"C":0,"O":0,"DA":0},{"I":-4,"N":"Delete","T":0,"PD":true,"MO":5,"SU":"","S":"","M":"","P":"40000032","E":3,"C":0,"O":0,"DA":0},{"I":40000041,"N":"Register at the desk","T":0,"PD":false,"MO":2,"SU":"","S":"ClientAction","M":"RegisterGuest","P":"","E":0,"C":1,"O":0,"DA":0},{"I":40000042,"N":"About guests","T":0,"PD":false,"MO":1,"SU":"","S":"","M":"","P":"","E":4,"C":0,"O":0,"DA":0},{"I":40000043,"N":"Pause auto sync","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"disablesync","P":"0","E":0,"C":0,"O":0,"DA":0},{"I":-9,"N":"Change Password","T":0,"PD":true,"MO":0,"SU":"","S":"","M":"","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":40001,"F":[{"I":4000101,"T":10,"OT":40001,"PA":"Id","N":"Id","E":true},{"I":4000102,"T":1,"PA":"Name","N":"Name","E":true,"MD":true},{"I":4000103,"T":1,"PA":"Email","N":"E-mail","E":true,"MD":true},{"I":4000104,"T":1,"PA":"Company","N":"Company","E":true}]}}]}', 0),
 ('40000020', '{"L":{"I":40000020,"N":"Guest information","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":14,"CI":40000021}],"PS":[{"P":-1,"E":8,"S":0,"CP":-1,"L":0,"T":8,"TP":0}]},"C":[{"C":{"I":40000021,"CT":14,"D":0,"LF":0,"N":"./guests.html","PA":0,"S":0,"T":0},"A":[]}]}', 0),
 ('40000022', '{"L":{"I":40000022,"N":"Floor plan","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":14,"CI":40000023}]},"C":[{"C":{"I":40000023,"CT":14,"D":0,"LF":0,"N":"Floor plan","PA":0,"S":0,"T":0,"CD":[{"N":"FloorplanPathFilter","V":"40000033"}]},"A":[]}]}', 0),
 ('40000050', '{"L":{"I":40000050,"N":"Sponsors","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":18,"CI":40000051},{"O":1,"V":1,"CT":14,"CI":40000052}]},"C":[{"C":{"I":40000051,"CT":18,"D":0,"LF":0,"N":"Ad","PA":0,"S":0,"T":0},"A":[]},{"C":{"I":40000052,"CT":14,"D":0,"LF":0,"N":"./sponsors.html","PA":0,"S":0,"T":0},"A":[]}]}', 0),
 ('12000835', '{"L":{"I":12000835,"N":"Change Password","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":12000838}]},"C":[{"C":{"I":12000838,"CT":2,"D":10001,"LF":0,"N":"Change Password","PA":0,"S":0,"T":0,"CA":[{"A":12000839,"N":"Change Password","CX":1,"P":1,"VA":1}]},"A":[{"I":12000839,"N":"Change Password","T":0,"PD":false,"MO":2,"SU":"","S":"Reader","M":"ChangePassword","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":10001,"F":[{"I":2300008,"T":1,"PA":"OldPassword","N":"Current password","E":true,"MD":true},{"I":4000801,"T":1,"PA":"NewPassword","N":"New password","E":true,"MD":true},{"I":4000802,"T":1,"PA":"ConfirmPassword","N":"Confirm password","E":true,"MD":true}]}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_40000010', '1', 0), ('17_40000020', '1', 0), ('17_40000022', '1', 0), ('17_40000050', '1', 0), ('17_12000835', '1', 0);

-- Two events besides the master one (their stores are the server's copy of its data); the Winter
-- Conference asks for a sign-in on demand (NeedsLogin 2: a layout with a security level, skippable).
INSERT INTO Conference (Id, Name, LiveEnd, AppStatus, SponsorOnTop, NeedsLogin, HasSponsor, MobileAppName) VALUES
 (2, 'BEE ASHRAE Winter Conference', '/Date(4102444800000)/', 1, 0, 2, 0, 'BEE ASHRAE'),
 (3, 'BEE ASHRAE Building Performance Summit', '/Date(4102444800000)/', 1, 0, 0, 0, 'BEE ASHRAE');
-- 40000036 the events to choose from; 40000037 one event by id.
INSERT OR IGNORE INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (40000036, 'SELECT Name, Id FROM Conference WHERE Id <> 1 ORDER BY Id', NULL, NULL, NULL,
  '{"OT":23002,"F":[{"I":2300202,"T":1,"PA":"Name","N":"Name"},{"I":2300200,"T":10,"OT":23002,"PA":"Id","N":"Id"}]}'),
 (40000037, 'SELECT Id, Name FROM Conference WHERE Id = @Pm1', NULL, NULL, NULL,
  '{"OT":23002,"F":[{"I":2300200,"T":10,"OT":23002,"PA":"Id","N":"Id"},{"I":2300202,"T":1,"PA":"Name","N":"Event"}]}');
-- Events: 12001314 the event list (a row opens 40000060 with the event's id), 40000060 one event with Open this event (12000600).
INSERT INTO layoutstore (id, data, access) VALUES
 ('12001314', '{"L":{"I":12001314,"N":"Events","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":12001315}],"PS":[{"P":-1,"E":8,"S":0,"CP":-1,"L":0,"T":8,"TP":0},{"P":0,"E":20,"S":0,"CP":-1,"L":40000060,"T":0,"TP":0}]},"C":[{"C":{"I":12001315,"CT":1,"D":40000036,"LF":0,"N":"Events","PA":0,"S":0,"T":0,"CD":[{"N":"UseCtxInFilter","V":"true"}]},"A":[],"M":{"OT":23002,"F":[{"I":2300202,"T":1,"PA":"Name","N":"Name"},{"I":2300200,"T":10,"OT":23002,"PA":"Id","N":"Id"}]}}]}', 0),
 ('40000060', '{"L":{"I":40000060,"N":"Event","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":40000061}],"PS":[{"P":-1,"E":8,"S":0,"CP":-1,"L":0,"T":8,"TP":0}]},"C":[{"C":{"I":40000061,"CT":2,"D":40000037,"LF":40000037,"N":"Event","PA":0,"S":0,"T":0,"CA":[{"A":12000600,"N":"Open this event","CX":3,"P":1}]},"A":[{"I":12000600,"N":"Open this event","T":0,"PD":false,"MO":0,"SU":"","S":"","M":"","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23002,"F":[{"I":2300200,"T":10,"OT":23002,"PA":"Id","N":"Id"},{"I":2300202,"T":1,"PA":"Name","N":"Event"}]}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_12001314', '1', 0), ('17_40000060', '1', 0);

-- Home menu items 30-33.
UPDATE layoutstore SET data = json_insert(data,
  '$.C[0].M.M.MC[#]', json('{"O":30,"IT":30}'), '$.C[0].M.IT[#]', json('{"I":30,"T":17,"D":"40000010","N":"My guest"}'),
  '$.C[0].M.M.MC[#]', json('{"O":31,"IT":31}'), '$.C[0].M.IT[#]', json('{"I":31,"T":17,"D":"40000022","N":"Floor plan"}'),
  '$.C[0].M.M.MC[#]', json('{"O":32,"IT":32}'), '$.C[0].M.IT[#]', json('{"I":32,"T":17,"D":"40000050","N":"Sponsors"}'),
  '$.C[0].M.M.MC[#]', json('{"O":33,"IT":33}'), '$.C[0].M.IT[#]', json('{"I":33,"T":17,"D":"12001314","N":"Events"}'))
 WHERE id = '12002367';
