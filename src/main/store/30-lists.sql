-- Lists (jobs 4-7): sessions, exhibitors and attendees, the home dashboard's badges, hidden item
-- and tab menu, an online-only filter and the advanced search conditions.

CREATE TABLE Sessions (Id INTEGER PRIMARY KEY, Title TEXT, Track TEXT, Room TEXT, Featured INTEGER);
CREATE TABLE Exhibitors (Id INTEGER PRIMARY KEY, Name TEXT, Booth TEXT, Category TEXT);
-- Filters the stand-in server runs (RunFilter2) and the device does not hold.
CREATE TABLE IF NOT EXISTS ServerFilter (FilterId INTEGER PRIMARY KEY, Sql TEXT, GroupJson TEXT);

INSERT INTO Sessions (Id, Title, Track, Room, Featured) VALUES
 (4001, 'Heat Pumps Today', 'Energy', 'Room 101', 1),
 (4002, 'Building Automation 101', 'Controls', 'Room 102', 0),
 (4003, 'Low-GWP Refrigerants', 'Design', 'Room 103', 0),
 (4004, 'Duct Design Basics', 'Energy', 'Room 104', 0),
 (4005, 'Chilled Beams', 'Controls', 'Room 101', 1),
 (4006, 'Smart Thermostats', 'Design', 'Room 102', 0),
 (4007, 'Net Zero Schools', 'Energy', 'Room 103', 0),
 (4008, 'Data Center Cooling', 'Controls', 'Room 104', 0),
 (4009, 'Ventilation and Health', 'Design', 'Room 101', 1),
 (4010, 'Commissioning Tips', 'Energy', 'Room 102', 0),
 (4011, 'Geothermal Loops', 'Controls', 'Room 103', 0),
 (4012, 'Fault Detection', 'Design', 'Room 104', 0);

INSERT INTO Exhibitors (Id, Name, Booth, Category) VALUES
 (5001, 'Acme Chillers', 'A1', 'Equipment'),
 (5002, 'Breeze Fans', 'A2', 'Equipment'),
 (5003, 'Carrier Controls', 'B1', 'Controls'),
 (5004, 'Delta Sensors', 'B2', 'Controls'),
 (5005, 'Echo Pumps', 'C1', 'Equipment'),
 (5006, 'Flux Software', 'C2', 'Software'),
 (5007, 'Green Valves', 'D1', 'Equipment'),
 (5008, 'Helix Analytics', 'D2', 'Software');

-- Filters on the device. 12090101 sessions: @Pm1 free text (a LIKE pattern, '' or NULL for all),
-- @Pm2 track ('' or NULL for all). 12090102 exhibitors: @Pm1 category, @Pm2 name text.
-- 12090104 one session by id (@Pm1).
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12090101, 'SELECT Id, Title, Track, Room, Featured FROM Sessions WHERE (ifnull(@Pm1, '''') = '''' OR Title LIKE @Pm1) AND (ifnull(@Pm2, '''') = '''' OR Track = @Pm2) ORDER BY Title', NULL, NULL, NULL, '{"OT":10070,"F":[{"I":1007001,"T":10,"OT":10070,"N":"Id"},{"I":1007002,"T":1,"N":"Title"},{"I":1007003,"T":1,"N":"Track"},{"I":1007004,"T":1,"N":"Room"},{"I":1007005,"T":1,"N":"Featured"}]}'),
 (12090102, 'SELECT Id, Name, Booth, Category FROM Exhibitors WHERE (ifnull(@Pm1, '''') = '''' OR Category = @Pm1) AND (ifnull(@Pm2, '''') = '''' OR Name LIKE ''%'' || @Pm2 || ''%'') ORDER BY Name', NULL, NULL, NULL, '{"OT":10071,"F":[{"I":1007101,"T":10,"OT":10071,"N":"Id"},{"I":1007102,"T":1,"N":"Name"},{"I":1007103,"T":1,"N":"Booth"},{"I":1007104,"T":1,"N":"Category"}]}'),
 (12090104, 'SELECT Id, Title, Track, Room, Featured FROM Sessions WHERE Id = @Pm1', NULL, NULL, NULL, '{"OT":10070,"F":[{"I":1007001,"T":10,"OT":10070,"N":"Id"},{"I":1007002,"T":1,"N":"Title"},{"I":1007003,"T":1,"N":"Track"},{"I":1007004,"T":1,"N":"Room"},{"I":1007005,"T":1,"N":"Featured"}]}');

-- 12090103: featured sessions, an online-only filter: the server runs it, the device has no SQL for it.
INSERT INTO ServerFilter (FilterId, Sql, GroupJson) VALUES
 (12090103, 'SELECT Id, Title, Track, Room, Featured FROM Sessions WHERE Featured = 1 ORDER BY Title', '{"OT":10070,"F":[{"I":1007001,"T":10,"OT":10070,"N":"Id"},{"I":1007002,"T":1,"N":"Title"},{"I":1007003,"T":1,"N":"Track"},{"I":1007004,"T":1,"N":"Room"},{"I":1007005,"T":1,"N":"Featured"}]}');

-- Layouts: 12090001 sessions (row template, condition, paging, multi-select, row action, advanced search),
-- 12090004 one session, 12090003 featured sessions (online-only filter), 12090002 exhibitors (old-style table),
-- 12090005 attendees (A-Z indexed, free search), 12090006 a tab menu over the sessions list.
INSERT INTO layoutstore (id, data, access) VALUES
 ('12090001', '{"L":{"I":12090001,"N":"Sessions","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":12090011}],"PS":[{"P":-1,"E":8,"S":0},{"P":0,"E":20,"S":0,"L":12090004},{"P":0,"E":21,"S":0,"L":12090004},{"P":0,"E":22,"S":0,"L":12090003}]},"C":[{"C":{"I":12090011,"CT":1,"D":12090101,"LF":0,"N":"Sessions","PA":0,"S":0,"T":10070,"CAL":[{"A":12090201,"N":"Details","CX":0,"P":1,"CK":"1007005=1"},{"A":12090202,"N":"Featured only","CX":5,"P":2}],"CD":[{"N":"PageSize","V":"5"},{"N":"UseCtxInFilter","V":"true"},{"N":"CND","V":"[{\"ORD\": 2, \"TP\": 5, \"NM\": \"Track\", \"OPT\": [{\"IX\": \"Energy\", \"NM\": \"Energy\"}, {\"IX\": \"Controls\", \"NM\": \"Controls\"}, {\"IX\": \"Design\", \"NM\": \"Design\"}, {\"IX\": \"Nothing\", \"NM\": \"Nothing\"}]}]"},{"N":"MultiSelect","V":"true"},{"N":"ShowRefresh","V":"true"},{"N":"ListAction","V":"true"},{"N":"norowmsg","V":"No sessions found"},{"N":"ADVSEARCH","V":"true"}]},"A":[{"I":12090201,"N":"Details","ICT":"navigationnextitem.png","T":0,"PD":false,"MO":1,"SU":"","S":"","M":"","P":"","E":21,"C":0,"O":0,"DA":0},{"I":12090202,"N":"Featured only","ICT":"search.png","T":0,"PD":false,"MO":1,"SU":"","S":"","M":"","P":"","E":22,"C":0,"O":0,"DA":0}],"M":{"OT":10070,"F":[{"I":1007001,"T":10,"OT":10070,"N":"Id"},{"I":1007002,"T":1,"N":"Title"},{"I":1007003,"T":1,"N":"Track"},{"I":1007004,"T":1,"N":"Room"},{"I":1007005,"T":1,"N":"Featured"}]},"ST":{"ND":{"TP":1,"EX":[{"ID":"F1","OP":1,"LO":"1007005","RO":"1"}],"ND":[{"TP":2,"VL":"1007002","AT":[{"EX":"F1","FG":-3407872,"BL":1}]},{"TP":2,"VL":"1007003"},{"TP":2,"VL":"1007004"},{"TP":7}]}}}]}', 0),
 ('12090004', '{"L":{"I":12090004,"N":"Session","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":12090014}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":12090014,"CT":1,"D":12090104,"LF":0,"N":"Session","PA":0,"S":0,"T":10070,"CD":[{"N":"PageSize","V":"0"}]},"A":[],"M":{"OT":10070,"F":[{"I":1007001,"T":10,"OT":10070,"N":"Id"},{"I":1007002,"T":1,"N":"Title"},{"I":1007003,"T":1,"N":"Track"},{"I":1007004,"T":1,"N":"Room"},{"I":1007005,"T":1,"N":"Featured"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"1007002"},{"TP":2,"VL":"1007003"},{"TP":2,"VL":"1007004"}]}}}]}', 0),
 ('12090003', '{"L":{"I":12090003,"N":"Featured","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":12090013}],"PS":[{"P":-1,"E":8,"S":0},{"P":0,"E":20,"S":0,"L":12090004}]},"C":[{"C":{"I":12090013,"CT":1,"D":12090103,"LF":0,"N":"Featured sessions","PA":0,"S":0,"T":10070,"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"PageSize","V":"5"}]},"A":[],"M":{"OT":10070,"F":[{"I":1007001,"T":10,"OT":10070,"N":"Id"},{"I":1007002,"T":1,"N":"Title"},{"I":1007003,"T":1,"N":"Track"},{"I":1007004,"T":1,"N":"Room"},{"I":1007005,"T":1,"N":"Featured"}]},"ST":{"ND":{"TP":1,"OR":"V","EX":[{"ID":"F1","OP":1,"LO":"1007005","RO":"1"}],"ND":[{"TP":2,"VL":"1007002","AT":[{"EX":"F1","FG":-3407872,"BL":1}]},{"TP":2,"VL":"1007003"},{"TP":2,"VL":"1007004"}]}}}]}', 0),
 ('12090002', '{"L":{"I":12090002,"N":"Exhibitors","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":12090012}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":12090012,"CT":1,"D":12090102,"LF":0,"N":"Exhibitors","PA":0,"S":0,"T":10071,"CD":[{"N":"UseOldTableView","V":"true"},{"N":"UseCtxInFilter","V":"true"},{"N":"PageSize","V":"5"},{"N":"CND","V":"[{\"ORD\": 1, \"TP\": 5, \"NM\": \"Category\", \"OPT\": [{\"IX\": \"Equipment\", \"NM\": \"Equipment\"}, {\"IX\": \"Controls\", \"NM\": \"Controls\"}, {\"IX\": \"Software\", \"NM\": \"Software\"}]}, {\"ORD\": 2, \"TP\": 16, \"NM\": \"Name\"}]"},{"N":"norowmsg","V":"No exhibitors found"}]},"A":[],"M":{"OT":10071,"F":[{"I":1007101,"T":10,"OT":10071,"N":"Id"},{"I":1007102,"T":1,"N":"Name"},{"I":1007103,"T":1,"N":"Booth"},{"I":1007104,"T":1,"N":"Category"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"1007102"},{"TP":2,"VL":"1007103"},{"TP":2,"VL":"1007104"}]}}}]}', 0),
 ('12090005', '{"L":{"I":12090005,"N":"Attendees","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":12090015}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":12090015,"CT":1,"D":12005100,"LF":0,"N":"Attendees","PA":0,"S":0,"T":23001,"CD":[{"N":"IL","V":"true"},{"N":"UseCtxInFilter","V":"true"},{"N":"FreeSearch","V":"true"},{"N":"ListFastScroll","V":"true"},{"N":"norowmsg","V":"No attendees found"}]},"A":[],"M":{"OT":23001,"F":[{"I":2300001,"T":10,"OT":23001,"N":"Id"},{"I":2300002,"T":1,"N":"Name"},{"I":2300003,"T":1,"N":"Company"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"2300002"},{"TP":2,"VL":"2300003"}]}}}]}', 0),
 ('12090006', '{"L":{"I":12090006,"N":"Browse","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":4,"CI":12090016},{"O":1,"V":1,"CT":1,"CI":12090018}],"PS":[{"P":-1,"E":8,"S":1},{"P":1,"E":20,"S":0,"L":12090004}]},"C":[{"C":{"I":12090016,"CT":4,"D":0,"LF":0,"N":"Browse","PA":0,"S":1,"T":0},"A":[],"M":{"M":{"I":12090017,"S":1,"N":"Browse","MC":[{"O":0,"IT":12090031},{"O":1,"IT":12090032},{"O":2,"IT":12090033}]},"IT":[{"I":12090031,"T":17,"D":"12090006","N":"Sessions"},{"I":12090032,"T":17,"D":"12090002","N":"Exhibitors"},{"I":12090033,"T":17,"D":"12090005","N":"Attendees"}]}},{"C":{"I":12090018,"CT":1,"D":12090101,"LF":0,"N":"Sessions","PA":0,"S":0,"T":10070,"CAL":[{"A":12090201,"N":"Details","CX":0,"P":1,"CK":"1007005=1"},{"A":12090202,"N":"Featured only","CX":5,"P":2}],"CD":[{"N":"PageSize","V":"5"},{"N":"UseCtxInFilter","V":"true"},{"N":"CND","V":"[{\"ORD\": 2, \"TP\": 5, \"NM\": \"Track\", \"OPT\": [{\"IX\": \"Energy\", \"NM\": \"Energy\"}, {\"IX\": \"Controls\", \"NM\": \"Controls\"}, {\"IX\": \"Design\", \"NM\": \"Design\"}, {\"IX\": \"Nothing\", \"NM\": \"Nothing\"}]}]"},{"N":"MultiSelect","V":"true"},{"N":"ShowRefresh","V":"true"},{"N":"ListAction","V":"true"},{"N":"norowmsg","V":"No sessions found"},{"N":"ADVSEARCH","V":"true"}]},"A":[{"I":12090201,"N":"Details","ICT":"navigationnextitem.png","T":0,"PD":false,"MO":1,"SU":"","S":"","M":"","P":"","E":21,"C":0,"O":0,"DA":0},{"I":12090202,"N":"Featured only","ICT":"search.png","T":0,"PD":false,"MO":1,"SU":"","S":"","M":"","P":"","E":22,"C":0,"O":0,"DA":0}],"M":{"OT":10070,"F":[{"I":1007001,"T":10,"OT":10070,"N":"Id"},{"I":1007002,"T":1,"N":"Title"},{"I":1007003,"T":1,"N":"Track"},{"I":1007004,"T":1,"N":"Room"},{"I":1007005,"T":1,"N":"Featured"}]},"ST":{"ND":{"TP":1,"EX":[{"ID":"F1","OP":1,"LO":"1007005","RO":"1"}],"ND":[{"TP":2,"VL":"1007002","AT":[{"EX":"F1","FG":-3407872,"BL":1}]},{"TP":2,"VL":"1007003"},{"TP":2,"VL":"1007004"},{"TP":7}]}}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES
 ('17_12090001', '1', 0), ('17_12090004', '1', 0), ('17_12090003', '1', 0), ('17_12090002', '1', 0), ('17_12090005', '1', 0), ('17_12090006', '1', 0);

-- Advanced search conditions: 2367 picks 2368 (1) or 2369. The Track's first option (IX '') is no
-- condition: filter 12090101 takes an empty @Pm2 as all tracks.
INSERT INTO GlobalConfig (Id, Name, Value) VALUES (2367, 'AdvSearchConfex', '0'),
 (2368, 'AdvSearchConditionsConfex', '[{"ORD":1,"TP":4,"OP":9,"NM":"Title"},{"ORD":2,"TP":5,"NM":"Track","OPT":[{"IX":"","NM":"Any track"},{"IX":"Energy","NM":"Energy"},{"IX":"Controls","NM":"Controls"},{"IX":"Design","NM":"Design"}]}]'),
 (2369, 'AdvSearchConditions', '[{"ORD":1,"TP":4,"OP":9,"NM":"Title"},{"ORD":2,"TP":5,"NM":"Track","OPT":[{"IX":"","NM":"Any track"},{"IX":"Energy","NM":"Energy"},{"IX":"Controls","NM":"Controls"},{"IX":"Design","NM":"Design"}]}]');

-- Home dashboard items 10-14: badges count the sessions and exhibitors; 13 is hidden (its SQL gives 0).
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":10,"IT":10}'), '$.C[0].M.IT[#]', json('{"I":10,"T":17,"D":"12090001","N":"Sessions","CS":"SELECT COUNT(*) FROM Sessions"}')) WHERE id = '12002367';
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":11,"IT":11}'), '$.C[0].M.IT[#]', json('{"I":11,"T":17,"D":"12090002","N":"Exhibitors","CS":"SELECT COUNT(*) FROM Exhibitors"}')) WHERE id = '12002367';
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":12,"IT":12}'), '$.C[0].M.IT[#]', json('{"I":12,"T":17,"D":"12090005","N":"Attendees"}')) WHERE id = '12002367';
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":13,"IT":13}'), '$.C[0].M.IT[#]', json('{"I":13,"T":17,"D":"12090003","N":"Hidden item","ES":"SELECT COUNT(*) > 0 FROM Sessions WHERE Id = 0"}')) WHERE id = '12002367';
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":14,"IT":14}'), '$.C[0].M.IT[#]', json('{"I":14,"T":17,"D":"12090006","N":"Browse"}')) WHERE id = '12002367';

-- The A-Z attendee list: the code quotes both section bounds itself (@X1 ' ', @X2 'C', or '' for
-- up to the end) and asks for the sections from @X1 up to, not including, @X2.
UPDATE OfflineFilter SET SectionWhereSQL = 'AND upper(substr(LastName, 1, 1)) >= @X1 AND (@X2 = '''' OR upper(substr(LastName, 1, 1)) < @X2)' WHERE FilterId = 12005100;
