package financeiro.persistencia.tables.dre;

import swa.persistency.beans.Base;

public class MovimentacaoInconsistencia extends Base {
}
