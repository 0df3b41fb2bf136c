-- Tables of the tcnfep module that its upgrade services read and repair.
create table if not exists t_tcnfep_contract_info (
    fid bigint primary key,
    fcontractname varchar(255),
    frecordnumber varchar(100),
    fneedpayzzs char(1),
    fswzzcdzzs char(1),
    fpayqysds char(1),
    fswzzcdqysds char(1),
    fsfswzzcdzzs char(1),
    fsfswzzcdqysds char(1)
);

create table if not exists t_tcnfep_ext_payment_acc (
    fid bigint primary key,
    fbillno varchar(100),
    fcontractname bigint,
    fneedpayzzs char(1),
    fswzzcdzzs char(1),
    fpayqysds char(1),
    fswzzcdqysds char(1),
    fcreatetime timestamp,
    fpaydate timestamp,
    fpayreason varchar(255),
    fstartdate timestamp,
    fenddate timestamp,
    ftaxrecordnumber varchar(100)
);

create table if not exists t_tcnfep_ext_record (
    fid bigint primary key,
    faccnumber varchar(100),
    fbillstatus char(1)
);

create table if not exists t_tcnfep_withhold_remit (
    fid bigint primary key,
    fcontractid bigint,
    fpayeeaddressid varchar(100),
    fcountryid bigint,
    fneedpayqysds char(1),
    fsfxsssxdyh char(1),
    fsqfkjewb numeric,
    fsbsrwb numeric,
    frate_zzs varchar(50),
    frate_qysds numeric,
    fdiscountrate_qysds numeric,
    fhdlrl_qysds numeric,
    fjsjc_zzs numeric,
    fjsyj_zzs numeric,
    fformula_zzs varchar(255),
    fyfse_zzs numeric,
    fjsjc_qysds numeric,
    fformula_qysds varchar(255),
    fyfse_qysds numeric
);

create table if not exists t_tcnfep_declare_entry (
    fid bigint primary key,
    fsbbid bigint,
    fgj bigint,
    fcountryid bigint,
    fsjsezzs numeric
);

create table if not exists t_tcnfep_kjqysds_entity (
    fid bigint primary key,
    fsbbid bigint,
    fsjse numeric
);
