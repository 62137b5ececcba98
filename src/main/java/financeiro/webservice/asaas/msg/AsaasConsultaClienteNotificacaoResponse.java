/*
 * Holds the notification settings returned for one customer, with hasMore and totalCount
 * describing the paging. data starts empty and hasMore reads false until set, so an instance that
 * was never filled reads as a complete, empty result.
 */
package financeiro.webservice.asaas.msg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Notificações configuradas para um cliente do ASAAS.
 */
public class AsaasConsultaClienteNotificacaoResponse implements Serializable {

	private boolean hasMore;
	private Integer totalCount;
	private List<AsaasClienteNotificacaoResponse> data = new ArrayList<>();

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public List<AsaasClienteNotificacaoResponse> getData() {
		return data;
	}

	public void setData(List<AsaasClienteNotificacaoResponse> data) {
		this.data = data;
	}
}
