-- Actions with a behaviour of their own in Composite (issue 25), on two home-menu screens:
-- 63000010 My calendar: the sessions (a row's icon, action 21029, asks the server to put the session in the
--   user's calendar: a calendar event, object 12000043, that Composite syncs right after the action) above the
--   user's calendar events, which load again when the action's sync is done (event 63).
-- 63000020 Papers (object 12000116): a row's icon, action 12000438, opens the paper's abstract (63000030) at once
--   when the row holds it (property 1200011012), else fetches the row from the server first (CU_GET_MOBJECTS_ID).
--   The bundled store holds the abstracts of papers 1 and 2 only; 3's is the server's alone (its script runs with
--   its own database "srv" attached). The abstract's action 13000294 asks the server to e-mail the full paper;
--   a paper asked for before answers EventData "0", which asks to confirm before going on to the papers (event 64).
CREATE TABLE PaperAbstract (Id INTEGER PRIMARY KEY, Title TEXT, Authors TEXT, Abstract TEXT);
INSERT INTO PaperAbstract (Id, Title, Authors, Abstract) VALUES
 (1, 'Ground-Source Heat Pumps in Schools', 'A. Rivera, K. Lund', 'Measured loads of twelve school buildings show ground loops sized 20% below design still meeting peak demand.'),
 (2, 'Demand-Controlled Ventilation Retrofits', 'M. Okafor', 'CO2-based control cut fan energy by a third in four office retrofits without raising complaints.'),
 (3, 'Thermal Storage for Campus Chillers', 'J. Chen, P. Novak', NULL);
UPDATE PaperAbstract SET Abstract = 'Ice storage shifted 4.1 MWh of daily chiller load to night hours and lowered peak demand charges by 18% over two summers.'
 WHERE Id = 3 AND EXISTS (SELECT 1 FROM pragma_database_list WHERE name = 'srv');

INSERT INTO MCSyncObject (cObjectType, cSchemaSQL, cExistenceSQL, cInsertSQL, cUpdateSQL, cDeleteSQL, cForwardSyncSQL, cForwardSyncUpdateFilter, cRunSchema, cNeedsLogin, cClientDB) VALUES
 (12000116, NULL, 'SELECT 1 FROM PaperAbstract WHERE Id = ?', 'INSERT OR REPLACE INTO PaperAbstract (Id, Title, Authors, Abstract) VALUES (?, ?, ?, ?)', NULL, 'DELETE FROM PaperAbstract WHERE Id = ?1', NULL, NULL, 0, 0, 1);
INSERT INTO ConfProperty (PropertyId, Alias, Label, Selected) VALUES
 (1200011601, 'PaperAbstract.Id', 'Id', 0), (1200011602, 'PaperAbstract.Title', 'Title', 0), (1200011603, 'PaperAbstract.Authors', 'Authors', 0), (1200011012, 'PaperAbstract.Abstract', 'Abstract', 0);

INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (63000001, 'SELECT Id, Topic, Location, StartTime, EndTime FROM ConferenceEvent ORDER BY StartTime', NULL, NULL, NULL,
  '{"OT":23003,"F":[{"I":2300201,"T":10,"OT":23003,"N":"Id"},{"I":2300202,"T":1,"N":"Topic"},{"I":2300222,"T":1,"N":"Location"},{"I":2300232,"T":1,"N":"Start"},{"I":2300209,"T":1,"N":"End"}]}'),
 (63000002, 'SELECT Id, Title, Location, StartTime FROM CalendarEvent WHERE AttendeeId = @ctx ORDER BY StartTime', NULL, NULL, NULL,
  '{"OT":12000043,"F":[{"I":1200004201,"T":10,"OT":12000043,"N":"Id"},{"I":1200004214,"T":1,"N":"Title"},{"I":1200004236,"T":1,"N":"Location"},{"I":1200004202,"T":1,"N":"Start"}]}'),
 (63000003, 'SELECT Id, Title, Authors, Abstract FROM PaperAbstract ORDER BY Id', NULL, NULL, NULL,
  '{"OT":12000116,"F":[{"I":1200011601,"T":10,"OT":12000116,"N":"Id"},{"I":1200011602,"T":1,"N":"Title"},{"I":1200011603,"T":1,"N":"Authors"},{"I":1200011012,"T":1,"N":"Abstract"}]}'),
 (63000004, 'SELECT Id, Title, Authors, Abstract FROM PaperAbstract WHERE Id = @Pm1', NULL, NULL, NULL,
  '{"OT":12000116,"F":[{"I":1200011601,"T":10,"OT":12000116,"N":"Id"},{"I":1200011602,"T":1,"N":"Title"},{"I":1200011603,"T":1,"N":"Authors"},{"I":1200011012,"T":1,"N":"Abstract"}]}');

INSERT INTO layoutstore (id, data, access) VALUES
 ('63000010', '{"L":{"I":63000010,"N":"My calendar","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":63000011},{"O":1,"V":1,"CT":1,"CI":63000012}],"PS":[{"P":-1,"E":8,"S":0},{"P":-1,"E":8,"S":1},{"P":0,"E":63,"S":1}]},"C":[{"C":{"I":63000011,"CT":1,"D":63000001,"LF":0,"N":"Sessions","PA":0,"S":0,"T":0,"CAL":[{"A":21029,"N":"Add to my calendar","CX":1,"P":1}],"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"ListAction","V":"true"}]},"A":[{"I":21029,"N":"Add to my calendar","T":0,"PD":false,"MO":2,"SU":"","S":"ClientAction","M":"AddToCalendar","ICT":"ic_addschedule.png","P":"","E":63,"C":0,"O":0,"DA":0}],"M":{"OT":23003,"F":[{"I":2300201,"T":10,"OT":23003,"N":"Id"},{"I":2300202,"T":1,"N":"Topic"},{"I":2300222,"T":1,"N":"Location"},{"I":2300232,"T":1,"N":"Start"},{"I":2300209,"T":1,"N":"End"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2300202"},{"TP":2,"VL":"2300222"},{"TP":7}]}}},{"C":{"I":63000012,"CT":1,"D":63000002,"LF":0,"N":"My calendar","PA":0,"S":0,"T":0,"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"norowmsg","V":"Nothing in your calendar yet"}]},"A":[],"M":{"OT":12000043,"F":[{"I":1200004201,"T":10,"OT":12000043,"N":"Id"},{"I":1200004214,"T":1,"N":"Title"},{"I":1200004236,"T":1,"N":"Location"},{"I":1200004202,"T":1,"N":"Start"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"1200004214"},{"TP":2,"VL":"1200004236"}]}}}]}', 0),
 ('63000020', '{"L":{"I":63000020,"N":"Papers","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":63000021}],"PS":[{"P":-1,"E":8,"S":0},{"P":0,"E":21,"S":0,"L":63000030}]},"C":[{"C":{"I":63000021,"CT":1,"D":63000003,"LF":0,"N":"Papers","PA":0,"S":0,"T":0,"CAL":[{"A":12000438,"N":"Read abstract","CX":1,"P":1}],"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"ListAction","V":"true"}]},"A":[{"I":12000438,"N":"Read abstract","T":0,"PD":false,"MO":4,"SU":"","S":"","M":"","ICT":"ic_readabstract.png","P":"","E":21,"C":0,"O":0,"DA":0}],"M":{"OT":12000116,"F":[{"I":1200011601,"T":10,"OT":12000116,"N":"Id"},{"I":1200011602,"T":1,"N":"Title"},{"I":1200011603,"T":1,"N":"Authors"},{"I":1200011012,"T":1,"N":"Abstract"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"1200011602"},{"TP":2,"VL":"1200011603"},{"TP":7}]}}}]}', 0),
 ('63000030', '{"L":{"I":63000030,"N":"Abstract","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":63000031}],"PS":[{"P":-1,"E":8,"S":0},{"P":0,"E":64,"S":0,"L":63000020}]},"C":[{"C":{"I":63000031,"CT":2,"D":63000004,"LF":0,"N":"Abstract","PA":0,"S":0,"T":0,"CA":[{"A":13000294,"N":"E-mail me the full paper","CX":2,"P":1}]},"A":[{"I":13000294,"N":"E-mail me the full paper","T":0,"PD":false,"MO":2,"SU":"","S":"ClientAction","M":"RequestPaper","P":"","E":64,"C":0,"O":0,"DA":0}],"M":{"OT":12000116,"F":[{"I":1200011601,"T":10,"OT":12000116,"PA":"Id","N":"Id"},{"I":1200011602,"T":1,"PA":"Title","N":"Title"},{"I":1200011603,"T":1,"PA":"Authors","N":"Authors"},{"I":1200011012,"T":1,"PA":"Abstract","N":"Abstract"}]}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_63000010', '1', 0), ('17_63000020', '1', 0), ('17_63000030', '1', 0);

UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":630,"IT":630}'), '$.C[0].M.M.MC[#]', json('{"O":631,"IT":631}'),
 '$.C[0].M.IT[#]', json('{"I":630,"T":17,"D":"63000010","N":"My calendar"}'), '$.C[0].M.IT[#]', json('{"I":631,"T":17,"D":"63000020","N":"Papers"}')) WHERE id = '12002367';
