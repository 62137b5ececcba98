package financeiro.persistencia.tables.gestao;

import swa.persistency.beans.Base;

public class AnaliseFinanceiraReceita extends Base {
}
