-- K2-K4 input, as saved by users: the weeks (Dic_Week: a month of four weeks, the second with a working
-- Saturday, a three-day holiday before the third), a project plan of five tasks and three weekly reports
MERGE INTO Dic_Week (OID, SOID, ParentID, NodeType, DateBegin, DateEnd, WorkHours, Status) KEY (OID) VALUES
 (100, 100, 0, 1, '2024-09-01', '2024-09-30', 0, 1),
 (101, 101, 100, 0, '2024-09-02', '2024-09-06', 40, 1),
 (102, 102, 100, 0, '2024-09-09', '2024-09-14', 48, 1),
 (103, 103, 100, 0, '2024-09-18', '2024-09-20', 24, 1),
 (104, 104, 100, 0, '2024-09-23', '2024-09-27', 40, 1);
-- TaskID: the numbers project_initTasks gives the rows' tasks, 1, 2, ... in row order
MERGE INTO Bill_ProjectPlan (OID, SOID, VERID) KEY (OID) VALUES (3001, 3001, 0);
MERGE INTO Bill_ProjectPlanDetail (OID, SOID, Sequence, Title, BeginDate, Days, RelationTask, IsCompleted, DtlLevel, TaskID) KEY (OID) VALUES
 (3011, 3001, 1, 'Analysis', '2024-09-10', 3, NULL, 0, 0, 1),
 (3012, 3001, 2, 'Build', '2024-09-10', 1, NULL, 0, 0, 2),
 (3013, 3001, 3, 'Backend', '2024-09-10', 3, '1', 0, 1, 3),
 (3014, 3001, 4, 'Frontend', '2024-09-10', 2, '1', 0, 1, 4),
 (3015, 3001, 5, 'Test', '2024-09-10', 2, '3,4', 0, 0, 5);
-- DateType 10: a working day, any other: a holiday
MERGE INTO Bill_ProjectPlanDays (OID, SOID, "Date", DateType) KEY (OID) VALUES (3021, 3001, '2024-09-19', '20');
-- members 1-3 plan their weeks (WR_TWWork); the next week's report tells the hours done (WR_LWWork)
MERGE INTO WR_WeeklyReport (OID, SOID, Week) KEY (OID) VALUES (4001, 4001, 101), (4002, 4002, 102), (4003, 4003, 103);
MERGE INTO WR_TWWork (OID, SOID, MemberID, WorkHours) KEY (OID) VALUES
 (4011, 4001, 1, 40), (4012, 4002, 1, 48), (4013, 4003, 1, 24),
 (4021, 4001, 2, 20), (4022, 4002, 2, 24),
 (4031, 4001, 3, 44), (4032, 4002, 3, 24);
MERGE INTO WR_LWWork (OID, SOID, MemberID, ActualWorkHours, HSourceID) KEY (OID) VALUES
 (4111, 4002, 1, 38, 4001), (4121, 4002, 2, 30, 4001), (4131, 4002, 3, 44, 4001);
