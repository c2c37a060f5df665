CREATE TABLE tbl_drawn_data ( -- 开奖号码，按开奖顺序
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	sequence INTEGER NOT NULL UNIQUE,
	number1 INTEGER,
	number2 INTEGER,
	number3 INTEGER,
	number4 INTEGER,
	number5 INTEGER
);
CREATE TABLE tbl_forecast_plan ( -- 预测计划
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	gameplay INTEGER,
	algo INTEGER,
	createddate TEXT,
	score REAL,
	paramsid INTEGER,
	sequence INTEGER,
	isBeted INTEGER DEFAULT 0,
	iswinning INTEGER DEFAULT 0,
	ballhits INTEGER DEFAULT 0,
	isdeleted INTEGER DEFAULT 0,
	isgathered INTEGER DEFAULT 0
);
CREATE TABLE tbl_forecast_number ( -- 预测计划的号码，列名不可与计划表重名
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	planid INTEGER,
	number INTEGER
);
CREATE TABLE tbl_forecast_statistics ( -- 预测统计，按玩法和日期
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	gameplay INTEGER,
	date TEXT,
	count INTEGER,
	awardcount INTEGER,
	sumaward INTEGER,
	hitratio REAL,
	returnrate REAL,
	ballhits REAL,
	UNIQUE (gameplay, date)
);
CREATE TABLE tbl_bought_plan ( -- 投注方案
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	sourcetype INTEGER,
	gameplay INTEGER,
	createddate TEXT,
	score REAL,
	count INTEGER,
	dantuo INTEGER DEFAULT 0,
	sequence INTEGER,
	multiple INTEGER DEFAULT 1,
	userid TEXT,
	paramsid INTEGER,
	awardcount INTEGER DEFAULT 0,
	iswinning INTEGER DEFAULT 0,
	ballhits INTEGER DEFAULT 0,
	isdeleted INTEGER DEFAULT 0,
	isgathered INTEGER DEFAULT 0
);
CREATE TABLE tbl_bought_number ( -- 投注方案的号码
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	planid INTEGER,
	number INTEGER,
	position INTEGER DEFAULT 0,
	isdan INTEGER DEFAULT 0
);
CREATE TABLE tbl_bought_statistics ( -- 投注统计，按日期和来源
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	date TEXT,
	sourcetype INTEGER,
	count INTEGER,
	awardcount INTEGER,
	sumaward INTEGER,
	hitratio REAL,
	returnrate REAL,
	ballhits REAL,
	UNIQUE (date, sourcetype)
);
CREATE TABLE tbl_project_forecast ( -- 预测计划项目
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	createddate TEXT,
	step INTEGER,
	status INTEGER,
	award INTEGER DEFAULT 0
);
CREATE TABLE tbl_project_plan_forecast ( -- 项目的每一步，购买前sequence为空
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	projectid INTEGER,
	createddate TEXT,
	gameplay INTEGER,
	multiple INTEGER,
	count INTEGER,
	invest INTEGER,
	award INTEGER,
	profit INTEGER,
	profitPercent REAL,
	step INTEGER,
	status INTEGER,
	sequence INTEGER DEFAULT NULL,
	boughtdate TEXT,
	iswinning INTEGER DEFAULT 0,
	ballhits INTEGER DEFAULT 0
);
CREATE TABLE tbl_project_number_forecast ( -- 项目每一步的号码
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	planid INTEGER,
	number INTEGER
);
CREATE TABLE tbl_project_followup ( -- 追号项目
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	createddate TEXT,
	step INTEGER,
	status INTEGER,
	type INTEGER,
	stopOnWinning INTEGER DEFAULT 0,
	award INTEGER DEFAULT 0,
	userid TEXT
);
CREATE TABLE tbl_project_plan_followup ( -- 追号项目的方案
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	projectid INTEGER,
	createddate TEXT,
	score REAL,
	gameplay INTEGER,
	paramsid INTEGER
);
CREATE TABLE tbl_project_number_followup ( -- 追号方案的号码
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	planid INTEGER,
	number INTEGER,
	position INTEGER DEFAULT 0,
	isdan INTEGER DEFAULT 0
);
CREATE TABLE tbl_project_item_followup ( -- 追号项目的每一期
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	projectid INTEGER,
	createddate TEXT,
	boughtdate TEXT,
	sequence INTEGER,
	multiple INTEGER,
	count INTEGER,
	step INTEGER,
	invest INTEGER,
	award INTEGER DEFAULT 0,
	profit INTEGER,
	profitPercent REAL,
	status INTEGER,
	iswinning INTEGER DEFAULT 0,
	ballhits INTEGER DEFAULT 0,
	isgathered INTEGER DEFAULT 0
);
CREATE TABLE tbl_project_statistics ( -- 项目统计，type 1 预测计划，2 追号
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	date TEXT,
	type INTEGER,
	count INTEGER,
	awardcount INTEGER,
	sumaward INTEGER,
	hitratio REAL,
	returnrate REAL,
	UNIQUE (date, type)
)
